/*
 * Replaces a Single's error with the one the mapper builds, so the stream still fails.
 */
package com.zalletra.stays

import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.Function

private class ErrorSingleMapper<T, R>(private val mapper: (Throwable) -> Throwable) : Function<Throwable, SingleSource<out T>>
{
	override fun apply(it: Throwable)
		= Single.error<T>(mapper(it))
}
