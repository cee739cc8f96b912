package com.zalletra.app

import android.location.Location

import com.jakewharton.rx.replayingShare

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.rxkotlin.Observables

/**
 * Observables of system state: connectivity, location, server reachability and app foreground.
 */
interface DeviceObservables {

    val internetConnected: Observable<Boolean>

    val locations: Observable<Location>

    val lastLocation: Location?

    val location: Single<Location>

    val serverReachable: Observable<Boolean>

    fun getServerReachableOrException(): Completable

    val appInForeground: Observable<Boolean>

    // True while the app is in the foreground and the server is reachable
    val appVisibleAndOnline: Observable<Boolean>
        get() = Observables.combineLatest(
                AppObservables.system.appInForeground,
                AppObservables.system.serverReachable
        ) { foreground, reachable -> foreground && reachable }.replayingShare()
}
