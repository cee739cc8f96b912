/*
 * Turns any upstream error into a failed Single holding the mapped throwable, for use as an RxJava
 * error-resume function.
 */
package com.zalletra.requests

import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.Function

class UniworldSelectDateErrorMapper<T, R>(private val mapper: (Throwable) -> Throwable) :
    Function<Throwable, SingleSource<out T>> {
    override fun apply(it: Throwable): SingleSource<out T> = Single.error(mapper(it))
}
