/*
 * Backs Kotlin delegated properties with an Android Bundle: an implementer supplies the bundle,
 * and each nested delegate class reads and writes one entry keyed by the property's name. Nullable
 * variants encode absence either by removing the key or by a sentinel value, so reading an unset
 * property yields null or a default instead of failing.
 */
package com.renleren.common

import android.os.Bundle
import java.io.Serializable
import java.util.ArrayList
import kotlin.reflect.KProperty

interface BundleDelegate {
    /**
     * Every delegate reads this property on each access, so all delegated properties of one
     * implementer live in this one bundle, and assigning a new bundle swaps all their values at
     * once.
     */
    var bundle: Bundle

    private fun reset(): Unit = bundle.clear()

    class BundledString {
        // The key is property.name, so renaming a property changes its key and leaves earlier
        // stored values unread.
        operator fun getValue(thisRef: BundleDelegate, property: KProperty<*>): String? = thisRef.bundle.getString(property.name, null)

        operator fun setValue(thisRef: BundleDelegate, property: KProperty<*>, value: String?) {
            thisRef.bundle.putString(property.name, value)
        }
    }

    class BundledStringList {
        operator fun getValue(thisRef: BundleDelegate, property: KProperty<*>): ArrayList<String>? = thisRef.bundle.getStringArrayList(property.name)

        operator fun setValue(thisRef: BundleDelegate, property: KProperty<*>, value: ArrayList<String>?) {
            thisRef.bundle.putStringArrayList(property.name, value)
        }
    }

    class BundledInt(val default: Int = 0) {
        /**
         * default is returned only when the key is absent; a stored 0 reads back as 0.
         */
        operator fun getValue(thisRef: BundleDelegate, property: KProperty<*>): Int = thisRef.bundle.getInt(property.name, default)

        operator fun setValue(thisRef: BundleDelegate, property: KProperty<*>, value: Int) {
            thisRef.bundle.putInt(property.name, value)
        }
    }

    class BundledPositiveInt { /** Negative values are considered null */
        /**
         * A missing key reads as the sentinel -1 and so as null; zero counts as a value, so
         * setting 0 reads back 0.
         */
        operator fun getValue(thisRef: BundleDelegate, property: KProperty<*>): Int? = thisRef.bundle.getInt(property.name, -1).let { if (it >= 0) it else null }

        operator fun setValue(thisRef: BundleDelegate, property: KProperty<*>, value: Int?) {
            if (value == null) thisRef.bundle.remove(property.name) else thisRef.bundle.putInt(property.name, value)
        }
    }

    class BundledPositiveLong { /** Negative values are considered null */
        operator fun getValue(thisRef: BundleDelegate, property: KProperty<*>): Long? = thisRef.bundle.getLong(property.name, -1).let { if (it >= 0) it else null }

        operator fun setValue(thisRef: BundleDelegate, property: KProperty<*>, value: Long?) {
            if (value == null) thisRef.bundle.remove(property.name) else thisRef.bundle.putLong(property.name, value)
        }
    }

    class BundledBoolean {
        operator fun getValue(thisRef: BundleDelegate, property: KProperty<*>): Boolean = thisRef.bundle.getBoolean(property.name, false)

        operator fun setValue(thisRef: BundleDelegate, property: KProperty<*>, value: Boolean) {
            thisRef.bundle.putBoolean(property.name, value)
        }
    }

    class BundledOptionalBoolean {
        /**
         * Stored as an Int rather than a Boolean so that a missing key stays distinguishable: 1
         * gives true, 0 gives false, and the sentinel -1 or any other number gives null.
         */
        operator fun getValue(thisRef: BundleDelegate, property: KProperty<*>): Boolean? = when (thisRef.bundle.getInt(property.name, -1)) {
            0 -> false
            1 -> true
            else -> null
        }

        operator fun setValue(thisRef: BundleDelegate, property: KProperty<*>, value: Boolean?) {
            if (value == null) thisRef.bundle.remove(property.name) else thisRef.bundle.putInt(property.name, if (value) 1 else 0)
        }
    }

    class BundledSerializable<T : Serializable> {
        operator fun getValue(thisRef: BundleDelegate, property: KProperty<*>): T? = thisRef.bundle.getSerializable(property.name).let { if (it !is Serializable) null else it as T }

        operator fun setValue(thisRef: BundleDelegate, property: KProperty<*>, value: T?) {
            thisRef.bundle.putSerializable(property.name, value)
        }
    }
}
