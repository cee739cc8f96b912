/*
 * Wraps an error mapper as an Rx error-resume function, so every error fails the returned Single
 * with the mapper's replacement.
 */
package com.zalletra.guestassistant.requests

import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.Function

class ErrorRemapper<T : Any, R : Any>(private val mapper: (Throwable) -> Throwable)
    : Function<Throwable, SingleSource<out T>> {
    override fun apply(error: Throwable): Single<T> = Single.error(mapper(error))
}
