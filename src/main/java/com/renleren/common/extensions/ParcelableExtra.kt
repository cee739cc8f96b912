package com.renleren.common.extensions

import android.content.Intent
import android.os.Parcelable
import kotlin.reflect.KProperty

/**
 * An Intent extra holding a Parcelable, keyed by the property name. Setting null removes it.
 *
 *      var Intent.config by ParcelableExtra<Config>()
 */
class ParcelableExtra<T : Parcelable?> {
    @Suppress("DEPRECATION")
    operator fun getValue(thisRef: Intent, property: KProperty<*>): T? = thisRef.getParcelableExtra<Parcelable>(property.name) as T?

    operator fun setValue(thisRef: Intent, property: KProperty<*>, value: T?) {
        if (value != null) thisRef.putExtra(property.name, value) else thisRef.removeExtra(property.name)
    }
}
