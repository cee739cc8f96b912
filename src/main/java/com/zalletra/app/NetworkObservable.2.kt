package com.zalletra.app

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities

import com.renleren.common.utils.Log

import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.rxkotlin.Flowables
import io.reactivex.rxkotlin.zipWith

import java.io.IOException
import java.util.concurrent.TimeUnit

import retrofit2.HttpException

/**
 * Delays per retry are 0, 1, 5, 10 and 30, then (n - 4) * 60 for n from 5 to 13 (n = 5 gives 60, n
 * = 13 gives 540), then 600 forever.
 */
fun infiniteSecondObservable(): Flowable<Long> {
    return Flowables.generate(
        { 0L },
        { from, emitter ->
            emitter.onNext(
                when (from) {
                    0L -> 0L
                    1L -> 1L
                    2L -> 5L
                    3L -> 10L
                    4L -> 30L
                    in 5..13 -> (from - 4) * 60
                    else -> 10L * 60
                }
            )
            // The returned value is the state for the next emission, so each downstream request
            // advances the schedule by one step.
            from + 1
        }
    )
}

/**
 * Delays per retry are 0, 1 and 5, then 10 for every later attempt.
 */
fun infiniteMinuteObservable(): Flowable<Long> {
    return Flowables.generate(
        { 0L },
        { from, emitter ->
            emitter.onNext(
                when (from) {
                    0L -> 0L
                    1L -> 1L
                    2L -> 5L
                    else -> 10L
                }
            )
            from + 1
        }
    )
}

fun infiniteLongObservable(): Flowable<Long> = Flowables.generate(
    { 0L }, { from, emitter ->
        emitter.onNext(from)
        from + 1
    }
)

/**
 * With a finite list of delays, the zip below completes once they run out, so no further retry is
 * made.
 */
fun <T> Single<T>.retryWithInternet(
    TAG: String,
    message: String? = null,
    timeUnit: TimeUnit,
    vararg delays: Long
): Single<T> = retryWithInternet(TAG, message, timeUnit, Flowable.fromIterable(delays.asIterable()))

fun Completable.retryWithInternet(
    TAG: String,
    message: String? = null,
    timeUnit: TimeUnit,
    vararg delays: Long
): Completable = retryWithInternet(TAG, message, timeUnit, Flowable.fromIterable(delays.asIterable()))

fun <T> Single<T>.retryWithInternet(
    TAG: String,
    message: String? = null,
    timeUnit: TimeUnit = TimeUnit.MINUTES,
    delayEmitter: Flowable<Long> = infiniteMinuteObservable()
): Single<T> = this.retryWhen { attempts ->
    attempts
        .zipWith(delayEmitter)
        .flatMap { (error, delay) ->
            Log.i(TAG, "$message: delay retry by $delay $timeUnit - $error")
            // Wait out the delay first, then retry only once the connection observable reports
            // true.
            Single.timer(delay, timeUnit)
                .flatMap {
                    // The debounce means a true value must hold for 10 seconds before it counts.
                    // firstOrError fails this retry wait if the source ends without emitting true.
                    NetworkObservable.getInternetConnectionObservable()
                        .debounce(10, TimeUnit.SECONDS)
                        .filter { it }
                        .firstOrError()
                }
                .toFlowable()
        }
}

fun Completable.retryWithInternet(
    TAG: String,
    message: String? = null,
    timeUnit: TimeUnit = TimeUnit.MINUTES,
    delayEmitter: Flowable<Long> = infiniteMinuteObservable()
): Completable = this.retryWhen { attempts ->
    attempts
        .zipWith(delayEmitter)
        .flatMap { (error, delay) ->
            Log.i(TAG, "$message: delay retry by $delay $timeUnit - $error")
            Single.timer(delay, timeUnit)
                .flatMap {
                    NetworkObservable.getInternetConnectionObservable()
                        .debounce(10, TimeUnit.SECONDS)
                        .filter { it }
                        .firstOrError()
                }
                .toFlowable()
        }
}

fun <T> Single<T>.retryWithInternetSecs(
    TAG: String,
    message: String? = null,
    timeUnit: TimeUnit = TimeUnit.SECONDS,
    delayEmitter: Flowable<Long> = infiniteSecondObservable()
): Single<T> = this.retryWhen { attempts ->
    attempts
        .zipWith(delayEmitter)
        .flatMap { (error, delay) ->
            Log.i(TAG, "$message: delay retry by $delay $timeUnit - $error")
            Single.timer(delay, timeUnit)
                .flatMap {
                    NetworkObservable.getInternetConnectionObservable()
                        .debounce(10, TimeUnit.SECONDS)
                        .filter { it }
                        .firstOrError()
                }
                .toFlowable()
        }
}

fun <T> Single<T>.retryIoExceptionsWithInternetSecs(
    TAG: String,
    message: String? = null,
    timeUnit: TimeUnit = TimeUnit.SECONDS,
    delayEmitter: Flowable<Long> = infiniteSecondObservable()
): Single<T> = this.retryWhen { attempts ->
    attempts
        .map { e ->
            if (e is IOException || e is HttpException) {
                e
            } else {
                // Errors that are neither IOException nor HttpException are rethrown here. This
                // makes retryWhen end with that error instead of retrying.
                throw e
            }
        }
        .zipWith(delayEmitter)
        .flatMap { (error, delay) ->
            Log.i(TAG, "$message: delay retry by $delay $timeUnit - $error")
            // Each retried error is paired with the next delay, so the first retry uses the first
            // value of delayEmitter.
            Single.timer(delay, timeUnit)
                .flatMap {
                    NetworkObservable.getInternetConnectionObservable()
                        .debounce(10, TimeUnit.SECONDS)
                        .filter { it }
                        .firstOrError()
                }
                .toFlowable()
        }
}

fun <T> Maybe<T>.retryIoExceptionsWithInternetSecs(
    TAG: String,
    message: String? = null,
    timeUnit: TimeUnit = TimeUnit.SECONDS,
    delayEmitter: Flowable<Long> = infiniteSecondObservable()
): Maybe<T> = this.retryWhen { attempts ->
    attempts
        .map { e ->
            if (e is IOException || e is HttpException) {
                e
            } else {
                throw e
            }
        }
        .zipWith(delayEmitter)
        .flatMap { (error, delay) ->
            Log.i(TAG, "$message: delay retry by $delay $timeUnit - $error")
            Single.timer(delay, timeUnit)
                .flatMap {
                    NetworkObservable.getInternetConnectionObservable()
                        .debounce(10, TimeUnit.SECONDS)
                        .filter { it }
                        .firstOrError()
                }
                .toFlowable()
        }
}

fun Completable.retryIoExceptionsWithInternetSecs(
    TAG: String,
    message: String? = null,
    timeUnit: TimeUnit = TimeUnit.SECONDS,
    delayEmitter: Flowable<Long> = infiniteSecondObservable()
): Completable = this.retryWhen { attempts ->
    attempts
        .map { e ->
            if (e is IOException || e is HttpException) {
                e
            } else {
                throw e
            }
        }
        .zipWith(delayEmitter)
        .flatMap { (error, delay) ->
            Log.i(TAG, "$message: delay retry by $delay $timeUnit - $error")
            Single.timer(delay, timeUnit)
                .flatMap {
                    NetworkObservable.getInternetConnectionObservable()
                        .debounce(10, TimeUnit.SECONDS)
                        .filter { it }
                        .firstOrError()
                }
                .toFlowable()
        }
}

/**
 * Observes the default network of the device.
 *
 * Emits the current state on subscription, an update whenever the default network's
 * capabilities change, and [NetworkState.Unavailable] when it is lost or unavailable.
 * The callback is unregistered when the subscription is cancelled.
 */
fun ConnectivityManager.observeDefaultNetwork(): Observable<NetworkState> =
    Observable.create { emitter ->
        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onCapabilitiesChanged(
                network: Network,
                networkCapabilities: NetworkCapabilities
            ) {
                emitter.onNext(NetworkState.ModernNetworkUpdate(network, networkCapabilities))
            }

            override fun onLost(network: Network) {
                emitter.onNext(NetworkState.Unavailable)
            }

            override fun onUnavailable() {
                emitter.onNext(NetworkState.Unavailable)
            }
        }

        // The callback is registered before the active network is read, so a change between the
        // two steps is not missed. A callback update may arrive before or after the initial state.
        registerDefaultNetworkCallback(callback)
        // Disposing the subscription unregisters the callback, so nothing is emitted after that.
        emitter.setCancellable { unregisterNetworkCallback(callback) }

        val activeNetwork = activeNetwork
        val initialNetworkState = when {
            activeNetwork != null -> {
                val capabilities = getNetworkCapabilities(activeNetwork)
                when (capabilities) {
                    // An active network without readable capabilities is reported as Unavailable,
                    // the same as having no active network.
                    null -> null
                    else -> NetworkState.ModernNetworkUpdate(activeNetwork, capabilities)
                }
            }
            else -> null
        } ?: NetworkState.Unavailable
        // The current state is emitted once on subscription, so subscribers do not wait for the
        // first change.
        emitter.onNext(initialNetworkState)
    }
