package com.zalletra.forms

import io.reactivex.Observable

/**
 * T only appears as result, so it can be out; setValue therefore takes Any.
 */
interface FormFieldInterface<out T> {
    val observable: Observable<out FormFieldInterface<T>>
    val formField: FormField
    var errorIsVisible: Boolean
    val result: T
    val isValid: Boolean
    fun setValue(value: Any)
}
