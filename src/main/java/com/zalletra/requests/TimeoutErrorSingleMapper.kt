/*
 * Passes each upstream error through mapper and returns the result as a failed Single, matching
 * the function type Single.onErrorResumeNext takes.
 */
package com.zalletra.requests

import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.Function

class TimeoutErrorSingleMapper<T, R>(private val mapper: (Throwable) -> Throwable): Function<Throwable, SingleSource<out T>> {

    override fun apply(it: Throwable): SingleSource<out T> = Single.error<T>(mapper(it))
}
