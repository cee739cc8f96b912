package com.renleren.common

import android.content.SharedPreferences
import android.location.Location
import com.renleren.common.extensions.deserializeLocalDateTime
import com.renleren.common.extensions.deserializeOffsetDateTime
import com.renleren.common.extensions.serialize
import org.threeten.bp.LocalDateTime
import org.threeten.bp.OffsetDateTime
import org.threeten.bp.format.DateTimeFormatter

/**
 * A null value removes the key instead of storing a placeholder.
 */
fun SharedPreferences.Editor.putOptInt(key: String, value: Int?): SharedPreferences.Editor {
    return if (value == null) remove(key) else putInt(key, value)
}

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
 * Only latitude and longitude are kept, joined by "|", e.g. 38.7 and -9.1 become "38.7|-9.1".
 */
fun Location.serialize(): String = "${latitude}|$longitude"

/**
 * Expects exactly the format written by serialize: index 0 is latitude, index 1 longitude.
 */
fun String.deserializeAsLocation(): Location =
    split("|").let { Location("").apply { latitude = it[0].toDouble(); longitude = it[1].toDouble() } }

fun locationPref(name: String? = null): PrefsHelper.StringSerializer<Location> =
    PrefsHelper.StringSerializer(name, Location::serialize, String::deserializeAsLocation)

fun offsetDateTimePref(name: String? = null): PrefsHelper.StringSerializer<OffsetDateTime> =
    PrefsHelper.StringSerializer(name, OffsetDateTime::serialize, String::deserializeOffsetDateTime)

fun localDateTimePref(name: String? = null): PrefsHelper.StringSerializer<LocalDateTime> =
    PrefsHelper.StringSerializer(name, LocalDateTime::serialize, String::deserializeLocalDateTime)

fun SharedPreferences.booleanPref(name: String? = null, defValue: Boolean = false): PrefsHelper.BooleanPref =
    PrefsHelper.BooleanPref(name, defValue, this)

fun SharedPreferences.put(vararg pairs: Pair<String, Any?>) {
    edit().apply {
        pairs.forEach { (k, v) ->
            when (v) {
                // A null value removes the key, so later reads fall back to their default.
                null -> remove(k)
                is Boolean -> putBoolean(k, v)
                is Float -> putFloat(k, v)
                is Int -> putInt(k, v)
                is Long -> putLong(k, v)
                is Set<*> -> {
                    // An empty set has no first match, so it is stored as an empty string set.
                    val illegal = v.firstOrNull { it !is String }
                    if (illegal == null) {
                        @Suppress("UNCHECKED_CAST")
                        putStringSet(k, v as Set<String>)
                    } else {
                        throw IllegalArgumentException("Illegal value array type ${illegal::class.java.canonicalName} for key \"$k\"")
                    }
                }
                is OffsetDateTime -> putString(k, v.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME))
                is Location -> putString(k, v.serialize())
                is String -> putString(k, v)
                else -> throw IllegalArgumentException("Illegal value type ${v::class.java.canonicalName} for key \"$k\"")
            }
        }
        // Inside this block this call is the Editor's own apply(), which writes asynchronously. It
        // is reached only if every pair was accepted, so a throw above discards all pairs of the
        // call.
        apply()
    }
}
