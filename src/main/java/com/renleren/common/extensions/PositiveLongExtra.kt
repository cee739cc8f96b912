/*
 * Property delegate that stores a nullable Long Intent extra under the property's name.
 */
package com.renleren.common.extensions

import android.content.Intent

import kotlin.reflect.KProperty

class PositiveLongExtra {
    inline operator fun getValue(thisRef: Intent, property: KProperty<*>): Long? {
        val v = thisRef.getLongExtra(property.name, -1)
        // A missing extra reads as -1 and so becomes null; zero is returned.
        return if (v >= 0) v else null
    }

    inline operator fun setValue(thisRef: Intent, property: KProperty<*>, value: Long?) {
        // Assigning null removes the key.
        if (value != null) thisRef.putExtra(property.name, value)
        else thisRef.removeExtra((property.name))
    }
}
