package com.zalletra.app

import com.jakewharton.rx.replayingShare
import io.reactivex.Observable

/**
 * Observes the default network through the ConnectivityManager and shares
 * the latest [NetworkState] with every subscriber.
 */
object ObserveDefaultNetwork : () -> Observable<NetworkState> {
    /**
     * Shares one upstream subscription and replays the latest state to each new subscriber.
     */
    override fun invoke(): Observable<NetworkState> =
        NetworkObservable.connectivityManager.observeDefaultNetwork().replayingShare()
}
