package com.zalletra.bill

import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.Function

/**
 * Helper class that maps the error with the [mapper] provided and emits it as an error [Single].
 */
internal class ErrorSourceMapper<T, R>(private val mapper: (Throwable) -> Throwable) :
  Function<Throwable, SingleSource<out T>> {
  override fun apply(t: Throwable): SingleSource<out T> {
    // The stream still fails; only the error is swapped for the mapper's result.
    return Single.error<T>(
      mapper(t)
    )
  }
}
