package com.zalletra.app

import io.reactivex.Observable

/**
 * Returns true when Internet is available and validated.
 */
object InternetConnectionObservable : () -> Observable<Boolean> {
    override fun invoke(): Observable<Boolean> =
        NetworkObservable.observeDefaultNetworkCompat.map {
            // Any state that is not a NetworkUpdate maps to false.
            it is NetworkState.NetworkUpdate && it.isValidated
        }
}
