/*
 * Kotlin property delegates that each store one property as one key of a SharedPreferences store,
 * plus top-level helpers built on them. Every getValue and setValue pair first resolves the store
 * from the delegate's owner: a PrefsHelper gives its prefs, a SharedPreferences object is used
 * itself, and any other owner fails with IllegalStateException, unless a BooleanPref carries its
 * own store. The key is the optional name override or else the Kotlin property name. Writes go
 * through the androidx edit block with its default apply(), so they reach memory at once and disk
 * later. Location and date delegates wrap StringSerializer, and put writes several mixed-type
 * pairs in one edit.
 */
package com.renleren.common

import android.content.SharedPreferences
import android.location.Location
import androidx.core.content.edit
import com.renleren.common.extensions.deserializeLocalDateTime
import com.renleren.common.extensions.deserializeOffsetDateTime
import com.renleren.common.extensions.serialize
import com.renleren.common.extensions.typeToken
import com.renleren.common.utils.JSON
import java.lang.reflect.Type
import java.util.Date
import kotlin.reflect.KProperty
import org.threeten.bp.LocalDateTime
import org.threeten.bp.OffsetDateTime
import org.threeten.bp.format.DateTimeFormatter

/**
 * Implemented by owners of delegated properties, so that the delegates declared in them can find
 * the shared store through thisRef.
 */
interface PrefsHelper {

    /**
     * The one store that reset and every delegate declared in the implementer read and write.
     */
    val prefs: SharedPreferences

    /**
     * Removes every key in the store, including keys written under name overrides or by code
     * outside this helper.
     */
    fun reset() {
        prefs.edit { clear() }
    }

    /**
     * Stores and reads a string from [SharedPreferences]
     *
     * Example:
     *
     *      var session: String? by StringPref("session", null)
     *
     * @param name Parameter name override
     * @param default Default value
     */
    class StringPref(val name: String? = null, val default: String? = null) {

        /**
         * Returns default both when the key is absent and when a null was written, because a null
         * write removes the key.
         */
        operator fun getValue(thisRef: Any, property: KProperty<*>): String? {
            val prefs = when (thisRef) {
                is PrefsHelper -> thisRef.prefs
                is SharedPreferences -> thisRef
                else -> throw IllegalStateException("Can't access SharedPreferences object.")
            }
            // getString throws ClassCastException if another type is stored under the same key.
            return prefs.getString(name ?: property.name, default)
        }

        operator fun setValue(thisRef: Any, property: KProperty<*>, value: String?) {
            val prefs = when (thisRef) {
                is PrefsHelper -> thisRef.prefs
                is SharedPreferences -> thisRef
                else -> throw IllegalStateException("Can't access SharedPreferences object.")
            }
            // Android treats putString with a null value as a remove, so assigning null brings
            // back default on the next read.
            prefs.edit { putString(name ?: property.name, value) }
        }
    }

    /**
     * Stores and reads a string from [SharedPreferences].
     * When no value is stored yet, one is created by [generator] and saved.
     *
     * Example:
     *
     *      var song: String by GenerateStringPref("song") { "default" }
     */
    class GenerateStringPref(val name: String? = null, val generator: () -> String) {

        /**
         * Calls the generator only when the key is absent and saves its result, so later reads
         * return the same string until the key is removed or reset clears it.
         */
        operator fun getValue(thisRef: Any, property: KProperty<*>): String {
            val prefs = when (thisRef) {
                is PrefsHelper -> thisRef.prefs
                is SharedPreferences -> thisRef
                else -> throw IllegalStateException("Can't access SharedPreferences object.")
            }
            var value = prefs.getString(name ?: property.name, null)
            if (value == null) {
                value = generator()
                // Saving here keeps the generator from running again on the next read; without it
                // each read could yield a new value.
                prefs.edit { putString(name ?: property.name, value) }
            }
            return value
        }

        /**
         * Takes a null even though reads are non-null: null removes the key, so the next read runs
         * the generator again.
         */
        operator fun setValue(thisRef: Any, property: KProperty<*>, value: String?) {
            val prefs = when (thisRef) {
                is PrefsHelper -> thisRef.prefs
                is SharedPreferences -> thisRef
                else -> throw IllegalStateException("Can't access SharedPreferences object.")
            }
            prefs.edit { putString(name ?: property.name, value) }
        }
    }

    /**
     * Always uses the property name as key, with no name override, and applies the validator only
     * on writes.
     */
    class ValidateStringPref(val validator: (String?) -> Boolean) {

        operator fun getValue(thisRef: Any, property: KProperty<*>): String? {
            val prefs = when (thisRef) {
                is PrefsHelper -> thisRef.prefs
                is SharedPreferences -> thisRef
                else -> throw IllegalStateException("Can't access SharedPreferences object.")
            }
            // Returns what is stored without running the validator, so a value written by other
            // code to the same key comes back unchecked.
            return prefs.getString(property.name, null)
        }

        operator fun setValue(thisRef: Any, property: KProperty<*>, value: String?) {
            // The check runs before the store is resolved, so a rejected value throws
            // IllegalArgumentException and nothing is written.
            if (!validator(value)) throw IllegalArgumentException("Validation failed when storing '$value' to ${property.name}.")
            val prefs = when (thisRef) {
                is PrefsHelper -> thisRef.prefs
                is SharedPreferences -> thisRef
                else -> throw IllegalStateException("Can't access SharedPreferences object.")
            }
            prefs.edit { putString(property.name, value) }
        }
    }

    /**
     * Stores and reads a string set from [SharedPreferences]
     *
     * Example:
     *
     *      var session: `Set<String>`? by StringSetPref()
     */
    class StringSetPref() {

        /**
         * Returns null when the key is absent, and the property name is always the key.
         */
        operator fun getValue(thisRef: Any, property: KProperty<*>): Set<String>? {
            val prefs = when (thisRef) {
                is PrefsHelper -> thisRef.prefs
                is SharedPreferences -> thisRef
                else -> throw IllegalStateException("Can't access SharedPreferences object.")
            }
            // Android asks callers not to modify the set that getStringSet returns, so callers
            // should copy it before changing it.
            return prefs.getStringSet(property.name, null)
        }

        operator fun setValue(thisRef: Any, property: KProperty<*>, value: Set<String>?) {
            val prefs = when (thisRef) {
                is PrefsHelper -> thisRef.prefs
                is SharedPreferences -> thisRef
                else -> throw IllegalStateException("Can't access SharedPreferences object.")
            }
            // A null set removes the key, matching the null that a read of an absent key returns.
            prefs.edit { putStringSet(property.name, value) }
        }
    }

    /**
     * Stores and reads an int from [SharedPreferences]
     *
     * Example:
     *
     *      var session: Int by IntPref("session", 123)
     *
     * @param name Parameter name override
     * @param default Default value
     */
    class IntPref(val name: String? = null, val default: Int = 0) {

        /**
         * An absent key gives default, so a stored value equal to default cannot be told apart
         * from no value.
         */
        operator fun getValue(thisRef: Any, property: KProperty<*>): Int {
            val prefs = when (thisRef) {
                is PrefsHelper -> thisRef.prefs
                is SharedPreferences -> thisRef
                else -> throw IllegalStateException("Can't access SharedPreferences object.")
            }
            return prefs.getInt(name ?: property.name, default)
        }

        operator fun setValue(thisRef: Any, property: KProperty<*>, value: Int) {
            val prefs = when (thisRef) {
                is PrefsHelper -> thisRef.prefs
                is SharedPreferences -> thisRef
                else -> throw IllegalStateException("Can't access SharedPreferences object.")
            }
            prefs.edit { putInt(name ?: property.name, value) }
        }
    }

    /**
     * Stores and reads an int or `null` from [SharedPreferences]
     *
     * Storing `null` removes the value.
     *
     * Example:
     *
     *      var session: Int? by OptIntPref("session")
     *
     * @param name Parameter name override
     */
    class OptIntPref(val name: String? = null) {

        /**
         * Uses contains to tell an absent key from a stored value, so an absent key reads as null
         * and a stored 0 reads as 0.
         */
        operator fun getValue(thisRef: Any, property: KProperty<*>): Int? {
            val prefs = when (thisRef) {
                is PrefsHelper -> thisRef.prefs
                is SharedPreferences -> thisRef
                else -> throw IllegalStateException("Can't access SharedPreferences object.")
            }
            val key = name ?: property.name
            // The fallback 0 passed to getInt is never returned here, since the key is known to
            // exist.
            return if (prefs.contains(key)) prefs.getInt(key, 0) else null
        }

        operator fun setValue(thisRef: Any, property: KProperty<*>, value: Int?) {
            val prefs = when (thisRef) {
                is PrefsHelper -> thisRef.prefs
                is SharedPreferences -> thisRef
                else -> throw IllegalStateException("Can't access SharedPreferences object.")
            }
            prefs.edit {
                val key = name ?: property.name
                // Removing on null keeps contains false, which is the only way getValue yields
                // null.
                if (value == null) remove(key)
                else putInt(key, value)
            }
        }
    }

    /**
     * Stores and reads a *positive* int or `null` from [SharedPreferences]
     *
     * Negative numbers are stored as `null`
     *
     * Example:
     *
     *      var session: Int? by PositiveIntPref("session")
     *
     * @param name Parameter name override
     * @param default Value returned when nothing valid is stored
     */
    class PositiveIntPref(val name: String? = null, val default: Int? = null) {

        /**
         * Uses -1 as the marker for an absent key: reads of absent or negative values fall back to
         * default, and 0 counts as valid.
         */
        operator fun getValue(thisRef: Any, property: KProperty<*>): Int? {
            val prefs = when (thisRef) {
                is PrefsHelper -> thisRef.prefs
                is SharedPreferences -> thisRef
                else -> throw IllegalStateException("Can't access SharedPreferences object.")
            }
            // Example: stored 7 reads as 7, while an absent key reads -1, fails the check and
            // returns default, which may itself be null.
            return prefs.getInt(name ?: property.name, -1).takeIf { it >= 0 } ?: default
        }

        operator fun setValue(thisRef: Any, property: KProperty<*>, value: Int?) {
            val prefs = when (thisRef) {
                is PrefsHelper -> thisRef.prefs
                is SharedPreferences -> thisRef
                else -> throw IllegalStateException("Can't access SharedPreferences object.")
            }
            prefs.edit {
                val key = name ?: property.name
                // Null and negative values remove the key, so after writing -3 the next read
                // returns default.
                if (value == null || value < 0) remove(key)
                else putInt(key, value)
            }
        }
    }

    /**
     * Stores and reads a *positive* long or `null` from [SharedPreferences]
     *
     * Negative numbers are stored as `null`
     *
     * Example:
     *
     *      var session: Long? by PositiveLongPref("session")
     *
     * @param name Parameter name override
     * @param default Value returned when nothing valid is stored
     */
    class PositiveLongPref(val name: String? = null, val default: Long? = null) {

        /**
         * Same rules as PositiveIntPref with Long values: -1 marks absence, and 0 and above are
         * returned as stored.
         */
        operator fun getValue(thisRef: Any, property: KProperty<*>): Long? {
            val prefs = when (thisRef) {
                is PrefsHelper -> thisRef.prefs
                is SharedPreferences -> thisRef
                else -> throw IllegalStateException("Can't access SharedPreferences object.")
            }
            return prefs.getLong(name ?: property.name, -1).takeIf { it >= 0 } ?: default
        }

        operator fun setValue(thisRef: Any, property: KProperty<*>, value: Long?) {
            val prefs = when (thisRef) {
                is PrefsHelper -> thisRef.prefs
                is SharedPreferences -> thisRef
                else -> throw IllegalStateException("Can't access SharedPreferences object.")
            }
            prefs.edit {
                val key = name ?: property.name
                // Null or negative removes the key, so no negative value ever stays stored by this
                // delegate.
                if (value == null || value < 0) remove(key)
                else putLong(key, value)
            }
        }
    }

    /**
     * Stores and reads a `Date` from [SharedPreferences]
     *
     * Example:
     *
     *      var session: Date? by DatePref()
     */
    class DatePref {

        /**
         * Reads the stored epoch milliseconds, with the property name as key and -1 meaning no
         * value.
         */
        operator fun getValue(thisRef: Any, property: KProperty<*>): Date? {
            val prefs = when (thisRef) {
                is PrefsHelper -> thisRef.prefs
                is SharedPreferences -> thisRef
                else -> throw IllegalStateException("Can't access SharedPreferences object.")
            }
            // An absent key yields -1 from getLong, which the check turns into null before any
            // Date is built.
            return prefs.getLong(property.name, -1).takeIf { it != -1L }?.let { Date(it) }
        }

        operator fun setValue(thisRef: Any, property: KProperty<*>, value: Date?) {
            val prefs = when (thisRef) {
                is PrefsHelper -> thisRef.prefs
                is SharedPreferences -> thisRef
                else -> throw IllegalStateException("Can't access SharedPreferences object.")
            }
            // Stores Date.time in milliseconds since the epoch, and removes the key on null so
            // reads return null.
            prefs.edit {
                if (value == null)
                    remove(property.name)
                else
                    putLong(property.name, value.time)
            }
        }
    }

    /**
     * Stores any type that can be serialized (and deserialized) to and from [SharedPreferences]
     *
     * Example:
     *
     *      var session: Int? by StringSerializer("session", { it.toString() }, { it.toInt() })
     *
     * @param name Parameter name override
     */
    class StringSerializer<T>(val name: String? = null, val serializer: (T)->String, val deserializer: (String)->T) {

        /**
         * Converts any value through caller-supplied functions; an absent key gives null without
         * calling deserializer, and any exception thrown by deserializer reaches the caller.
         */
        operator fun getValue(thisRef: Any, property: KProperty<*>): T? {
            val prefs = when (thisRef) {
                is PrefsHelper -> thisRef.prefs
                is SharedPreferences -> thisRef
                else -> throw IllegalStateException("Can't access SharedPreferences object.")
            }
            val string = prefs.getString(name ?: property.name, null)
            return if (string != null) deserializer(string)
            else null
        }

        operator fun setValue(thisRef: Any, property: KProperty<*>, value: T?) {
            val prefs = when (thisRef) {
                is PrefsHelper -> thisRef.prefs
                is SharedPreferences -> thisRef
                else -> throw IllegalStateException("Can't access SharedPreferences object.")
            }
            prefs.edit {
                // Null skips serializer, and putString with null then removes the key.
                val s = if (value == null) null else serializer(value)
                putString(name ?: property.name, s)
            }
        }
    }

    /**
     * Stores and reads an boolean from [SharedPreferences]
     *
     * Example:
     *
     *      var session: Boolean by BooleanPref("session", false)
     *
     * @param name Parameter name override
     * @param default Default value
     * @param pref Optional [SharedPreferences].
     */
    class BooleanPref(val name: String? = null, val default: Boolean = false, val pref: SharedPreferences? = null) {

        /**
         * A store passed as pref takes priority, so thisRef is not inspected and the delegate
         * works in any class.
         */
        operator fun getValue(thisRef: Any, property: KProperty<*>): Boolean {
            val prefs = pref ?: when (thisRef) {
                is PrefsHelper -> thisRef.prefs
                is SharedPreferences -> thisRef
                else -> throw IllegalStateException("Can't access SharedPreferences object.")
            }
            // An absent key gives default, which is false unless overridden.
            return prefs.getBoolean(name ?: property.name, default)
        }

        operator fun setValue(thisRef: Any, property: KProperty<*>, value: Boolean) {
            val prefs = pref ?: when (thisRef) {
                is PrefsHelper -> thisRef.prefs
                is SharedPreferences -> thisRef
                else -> throw IllegalStateException("Can't access SharedPreferences object.")
            }
            prefs.edit {
                putBoolean(name ?: property.name, value)
            }
        }
    }

    /**
     * Stores and reads an optional boolean from [SharedPreferences] (as an int, so it's possible to have three states)

     * Example:
     *
     *      var session: Bool? by OptBooleanPref("session")
     *
     * @param name Parameter name override
     */
    class OptBooleanPref(val name: String? = null) {

        /**
         * Stored 1 is true and 0 is false, and -1 is the marker for an absent key that getValue
         * passes in; any other int also reads as false.
         */
        fun Int.toBool(): Boolean? = when (this) {
            -1 -> null
            0 -> false
            1 -> true
            else -> false
        }

        /**
         * Stores three states as an int, and migrates a key that already holds a Boolean into the
         * int form the first time it is read.
         */
        operator fun getValue(thisRef: Any, property: KProperty<*>): Boolean? {
            try {
                val prefs = when (thisRef) {
                    is PrefsHelper -> thisRef.prefs
                    is SharedPreferences -> thisRef
                    else -> throw IllegalStateException("Can't access SharedPreferences object.")
                }
                // getInt returns -1 for an absent key without throwing; it throws
                // ClassCastException only when the key holds a different type, which sends the
                // read to the catch.
                return prefs.getInt(name ?: property.name, -1).toBool()
            } catch (e: Exception) {
                // Resolving again means an invalid owner still fails: its IllegalStateException
                // thrown in the try is caught, then raised again here.
                val prefs = when (thisRef) {
                    is PrefsHelper -> thisRef.prefs
                    is SharedPreferences -> thisRef
                    else -> throw IllegalStateException("Can't access SharedPreferences object.")
                }
                // If we fail to read it as an int, let's read it as a bool
                val b = prefs.getBoolean(name ?: property.name, false)
                // The Boolean is rewritten as 1 or 0 under the same key, so later reads go through
                // the int path, for example stored true becomes 1.
                val integer = if (b) 1 else 0
                prefs.edit {
                    putInt(name ?: property.name, integer)
                }
                // Returns the Boolean that was read, not a null, since an absent key never reaches
                // this branch.
                return b
            }

        }

        operator fun setValue(thisRef: Any, property: KProperty<*>, value: Boolean?) {
            val prefs = when (thisRef) {
                is PrefsHelper -> thisRef.prefs
                is SharedPreferences -> thisRef
                else -> throw IllegalStateException("Can't access SharedPreferences object.")
            }
            prefs.edit {
                val key = name ?: property.name
                // Maps true to 1, false to 0 and null to null, the reverse of toBool.
                val integer = value?.let { if (it) 1 else 0 }
                // Removing on null makes the next read see -1 and return null.
                if (integer == null) remove(key)
                else putInt(key, integer)
            }
        }
    }

    /**
     * Stores and reads any object into SharedPreferences via a JSON representation
     *
     * Example:
     *
     *      var data: List<SomeClass>? by JSONPref.of("data")
     */
    class JSONPref<T>(val type: Type, val name: String? = null, val json: JSON = JSON()) {

        /**
         * Helps build JSONPref without passing a reflective Type by hand.
         */
        companion object {
            /**
             * Being inline with reified T, the helper captures the full generic type, such as
             * List<SomeClass>, which the plain constructor cannot learn by itself.
             */
            inline fun <reified T> of(name: String? = null, json: JSON = JSON()): JSONPref<T> {
                val type = typeToken<T>()
                return JSONPref(type, name, json)
            }
        }

        operator fun getValue(thisRef: Any, property: KProperty<*>): T? {
            val prefs = when (thisRef) {
                is PrefsHelper -> thisRef.prefs
                is SharedPreferences -> thisRef
                else -> throw IllegalStateException("Can't access SharedPreferences object.")
            }
            val string = prefs.getString(name ?: property.name, null)
            // Gson builds the result from type, which must match T; an absent key gives null
            // without parsing.
            return if (string != null) json.gson.fromJson(string, type)
            else null
        }

        operator fun setValue(thisRef: Any, property: KProperty<*>, value: T?) {
            val prefs = when (thisRef) {
                is PrefsHelper -> thisRef.prefs
                is SharedPreferences -> thisRef
                else -> throw IllegalStateException("Can't access SharedPreferences object.")
            }
            prefs.edit {
                // Null is written as a null string, which removes the key so the next read returns
                // null.
                val string = if (value != null) json.gson.toJson(value) else null
                putString(name ?: property.name, string)
            }
        }
    }
}

/**
 * Chainable on an Editor; null removes the key instead of writing a value.
 */
fun SharedPreferences.Editor.putOptInt(key: String, value: Int?): SharedPreferences.Editor {
    return if (value == null) remove(key) else putInt(key, value)
}

/**
 * Same rule as putOptInt for Long values.
 */
fun SharedPreferences.Editor.putOptLong(key: String, value: Long?): SharedPreferences.Editor {
    return if (value == null) remove(key) else putLong(key, value)
}

/** Resolves the SharedPreferences owned by a delegate's [thisRef]. */
fun prefs(thisRef: Any): SharedPreferences = when (thisRef) {
    is PrefsHelper -> thisRef.prefs
    is SharedPreferences -> thisRef
    else -> error("Can't access SharedPreferences object.")
}

/** Returns [sp] when given, otherwise resolves it from [thisRef]. */
fun prefs(sp: SharedPreferences?, thisRef: Any): SharedPreferences = sp ?: prefs(thisRef)

/**
 * Keeps only latitude and longitude joined by a bar, for example 52.5 and 13.4 become "52.5|13.4";
 * other Location fields are not stored.
 */
fun Location.serialize(): String = "${latitude}|$longitude"

/**
 * Parses the first two bar-separated parts back into latitude and longitude; a string without two
 * numeric parts throws while parsing or indexing.
 */
fun String.deserializeAsLocation(): Location =
    split("|").let { Location("").apply { latitude = it[0].toDouble(); longitude = it[1].toDouble() } }

/**
 * A Location-valued delegate that stores the bar-separated text from serialize.
 */
fun locationPref(name: String? = null): PrefsHelper.StringSerializer<Location> =
    PrefsHelper.StringSerializer(name, Location::serialize, String::deserializeAsLocation)

/**
 * Uses the serialize and deserializeOffsetDateTime extensions imported from the extensions package
 * for the stored text.
 */
fun offsetDateTimePref(name: String? = null): PrefsHelper.StringSerializer<OffsetDateTime> =
    PrefsHelper.StringSerializer(name, OffsetDateTime::serialize, String::deserializeOffsetDateTime)

/**
 * Same as offsetDateTimePref, for LocalDateTime.
 */
fun localDateTimePref(name: String? = null): PrefsHelper.StringSerializer<LocalDateTime> =
    PrefsHelper.StringSerializer(name, LocalDateTime::serialize, String::deserializeLocalDateTime)

/**
 * Binds this store as pref, so the returned delegate reads and writes here whatever class declares
 * the property.
 */
fun SharedPreferences.booleanPref(name: String? = null, defValue: Boolean = false): PrefsHelper.BooleanPref =
    PrefsHelper.BooleanPref(name, defValue, this)

/**
 * Writes all pairs in one editor and applies them once at the end; the value's runtime type picks
 * the put call, and null removes the key.
 */
fun SharedPreferences.put(vararg pairs: Pair<String, Any?>) {
    edit().apply {
        pairs.forEach { (k, v) ->
            when (v) {
                null -> remove(k)
                is Boolean -> putBoolean(k, v)
                is Float -> putFloat(k, v)
                is Int -> putInt(k, v)
                is Long -> putLong(k, v)
                is Set<*> -> {
                    // Looks for the first element that is not a String; an empty set passes this
                    // check and is stored.
                    val illegal = v.firstOrNull { it !is String }
                    if (illegal == null) {
                        @Suppress("UNCHECKED_CAST")
                        putStringSet(k, v as Set<String>)
                    } else {
                        // Throwing here, as in the else branch, skips the apply below, so none of
                        // the pairs given in this call are written.
                        throw IllegalArgumentException("Illegal value array type ${illegal::class.java.canonicalName} for key \"$k\"")
                    }
                }
                is OffsetDateTime -> putString(k, v.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME))
                is Location -> putString(k, v.serialize())
                is String -> putString(k, v)
                else -> throw IllegalArgumentException("Illegal value type ${v::class.java.canonicalName} for key \"$k\"")
            }
        }
        // Applies once after the loop, so all pairs land in memory together and the disk write
        // happens later.
        apply()
    }
}
