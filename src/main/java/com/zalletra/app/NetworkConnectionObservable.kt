/*
 * Builds a shared stream of the connected-network pair. Each connectivity broadcast re-reads
 * connectedNetwork(), a first reading is emitted at subscription, and repeats of the same pair are
 * dropped. When canLog is set, logging hooks are attached for events, disposal and subscription.
 * replayingShare lets all subscribers share one upstream, and each new subscriber gets the latest
 * pair at once.
 */
package com.zalletra.app

import com.renleren.common.extensions.canLog
import com.renleren.common.utils.CodeUtils
import com.renleren.common.utils.Log
import com.jakewharton.rx.replayingShare
import io.reactivex.Observable

/**
 * Observable that emits the network connection state in a pair
 * <isDefaultNetworkActive: Boolean, Network Type>
 */
object NetworkConnectionObservable : () -> Observable<Pair<Boolean, String>> {
    override fun invoke(): Observable<Pair<Boolean, String>> {
        // The argument to startWith is evaluated when invoke runs, so that first pair reflects the
        // state at build time, not at subscription.
        var observable: Observable<Pair<Boolean, String>> = NetworkObservable.connectivityBroadcast
            .map { NetworkObservable.connectedNetwork() }
            .startWith(NetworkObservable.connectedNetwork())
            .distinctUntilChanged()
        val tag = NetworkObservable.TAG
        val msg = "networkConnectionObservable"
        if (canLog) {
            observable = observable.doOnEach { notification ->
                when {
                    notification.isOnNext -> Log.d(tag, "$msg [Next: ${notification.value}]")
                    notification.isOnError -> Log.d(tag, "$msg [Error: ${notification.error}]")
                    notification.isOnComplete -> Log.v(tag, "$msg [Completed]")
                    else -> throw NotImplementedError()
                }
            }
            if (canLog) {
                observable = observable.doOnDispose { Log.v(tag, "$msg [Disposed]") }
            }
            if (canLog) {
                observable = observable.doOnSubscribe {
                    Log.v(tag, "$msg [Subscribe]" + if (CodeUtils.isMainThread()) " [MainThread]" else "")
                }
            }
        }
        return observable.replayingShare()
    }
}
