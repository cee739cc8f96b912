package com.renleren.common.utils

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KMutableProperty0
import kotlin.reflect.KProperty

/**
 * Delegates to [original] and calls [afterChange] with each value that is set.
 * ```
 * var num by DelegateAndObserve(prefs::num) {
 *     log.d("VarWithObserver", "change: $it")
 * }
 * ```
 */
open class DelegateAndObserve<T>(private val original: KMutableProperty0<T>, private val afterChange: (T) -> Unit) : ReadWriteProperty<Any?, T> {
    /**
     * Reads always go to the original property; nothing is cached here.
     */
    override fun getValue(thisRef: Any?, property: KProperty<*>): T = original.get()
    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        // afterChange runs only once the original accepts the value, and on every set, even when
        // unchanged.
        original.set(value)
        afterChange(value)
    }
}
