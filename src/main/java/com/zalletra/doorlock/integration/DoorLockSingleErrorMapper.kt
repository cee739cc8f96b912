/*
 * An error-resume function for a Single that passes the failure through the given mapper and emits
 * the result as a new error Single.
 */
package com.zalletra.doorlock.integration

import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.Function

class DoorLockSingleErrorMapper<T, R>(private val mapper: (Throwable) -> Throwable) : Function<Throwable, SingleSource<out T>> {
    override fun apply(it: Throwable): SingleSource<out T> = Single.error(mapper(it))
}
