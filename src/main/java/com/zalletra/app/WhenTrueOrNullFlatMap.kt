/*
 * For true input, polls googleReachable() on a widening schedule until a result is OK, emitting
 * every result wrapped in an Optional. For false input, emits one Optional holding null and
 * completes.
 */
package com.zalletra.app

import com.renleren.common.extensions.Optional
import com.zalletra.app.NetworkObservable.NetworkTestResult
import io.reactivex.Emitter
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit

internal class WhenTrueOrNullFlatMap<T,R> : Function<Boolean, ObservableSource<out Optional<T>>> {
    @Suppress("UNCHECKED_CAST")
    override fun apply(it: Boolean): ObservableSource<out Optional<T>> {
        return if (it) {
            // Delays are in seconds: checks come at 2, 4, 6, 8 and 10 seconds, then the gaps widen
            // to 10, 20, 30 and finally 60.
            val delays = longArrayOf(2, 2, 2, 2, 2, 10, 10, 10, 10, 10, 20, 20, 20, 30, 30, 60)
            Flowable.generate<Long, Int>(
                Callable { 0 },
                BiFunction<Int, Emitter<Long>, Int> { index, emitter ->
                    // keeps emitting the last delay once the list is exhausted
                    emitter.onNext(delays[index])
                    // The index caps at 15, so every delay after the sixteenth is 60.
                    minOf(index + 1, delays.size - 1)
                }
            ).concatMap { step: Long ->
                Flowable.timer(
                    step,
                    TimeUnit.SECONDS
                )
            }.switchMapSingle { NetworkObservable.googleReachable() }
                .takeUntil { it == NetworkTestResult.OK } // when the result is OK, complete the chain, no more requests
                .toObservable()
                .map { Optional(it) as Optional<T> }
        } else {
            Observable.just(Optional<T>(null))
        }
    }
}
