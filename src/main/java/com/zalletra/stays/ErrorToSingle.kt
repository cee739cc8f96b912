/*
 * Turns an error into a failed Single after passing it through mapper, so downstream sees the
 * mapped Throwable.
 */
package com.zalletra.stays

import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.Function

internal class ErrorToSingle<T, R>(private val mapper: (Throwable) -> Throwable) : Function<Throwable, SingleSource<out T>> {
    override fun apply(error: Throwable): SingleSource<out T> {
        return Single.error(mapper(error))
    }
}
