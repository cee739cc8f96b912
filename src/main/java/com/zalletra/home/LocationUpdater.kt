/*
 * Sends the device's position to the server from the home screen, but only after a move of a
 * kilometre or more from the last accepted fix. updateLocation builds one Rx chain: it asks for
 * the fine-location permission, gets a fix through getLocation, compares that fix with the stored
 * one, then uploads it through API.sendCoordinates. Both fields are state shared across calls.
 */
package com.zalletra.home

import android.Manifest
import android.location.Location
import com.renleren.common.extensions.canLog
import com.renleren.common.utils.CFLocation
import com.renleren.common.utils.CodeUtils
import com.renleren.common.utils.Log
import com.google.android.gms.location.LocationRequest
import com.zalletra.BuildConfig
import com.zalletra.services.API
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.exceptions.CompositeException
import java.util.concurrent.TimeUnit
import xyz.norronex.rxplayservices.locationservices.RxFusedLocationApi

object LocationUpdater {

    /**
     * Last fix accepted for upload, used for both the age check and the distance check.
     */
    private var lastDistance: Location? = null

    private var subscription: Disposable? = null

    fun updateLocation(activity: HomeActivity) {
        if (BuildConfig.allowCustomerSet) {
            return
        }

        // While the stored fix is still newer than the 300 threshold, no permission prompt or
        // location request is made.
        if (lastDistance?.let { CFLocation.isLocationNewerThan(it, 300) } == true) {
            return // Don't try again so soon
        }

        val tag = "Home.updateLocation"
        val msg = "updateLocation"
        var single: Single<String> = RxPermissions(activity)
                .request(Manifest.permission.ACCESS_FINE_LOCATION)
                .flatMap { getLocation(activity) }
                .firstElement()
                .flatMapSingle { location ->
                    val ld = lastDistance

                    // distanceTo returns metres, so a fix 600 m from the stored one resolves to
                    // the skip message and leaves the stored fix in place; small moves never shift
                    // the reference point.
                    if (ld != null && location.distanceTo(ld) < 1000) {
                        Single.just("too close to latest")
                    } else {
                        // The fix becomes the new reference as soon as it is accepted, before the
                        // upload result is known.
                        lastDistance = location
                        // Bridges the task returned by sendCoordinates into Rx: a faulted task
                        // fails the chain, and any other outcome completes it and emits the
                        // success text.
                        Completable.create { emitter ->
                            API.sendCoordinates(location).continueWith {
                                if (it.isFaulted) {
                                    emitter.tryOnError(it.error)
                                } else {
                                    emitter.onComplete()
                                }
                            }
                        }.andThen(Single.just("Coordinate sent"))
                    }
                }

        if (canLog) {
            single = single.doOnSubscribe {
                Log.v(tag, "$msg [Subscribe]" + if (CodeUtils.isMainThread()) " [MainThread]" else "")
            }
        }
        if (canLog) {
            single = single.doOnDispose { Log.v(tag, "$msg [Disposed]") }
        }
        // Only one chain is kept: each call disposes the previous subscription before starting a
        // new one.
        subscription?.dispose()
        subscription = single.subscribe({ Log.d(tag, "$msg [Success: $it]") }, { e ->
            if (e is CompositeException) {
                Log.w(tag, "$msg: error: ${e.message}")
                for (exception in e.exceptions) {
                    Log.w(tag, "  \\--> $msg: error ${exception.message}", exception)
                }
            } else {
                Log.w(tag, "$msg: error: $e", e)
            }
        })
    }

    /**
     * Uses the last known location if there is one; when that source completes empty, it
     * subscribes to live updates instead. debounce emits a fix only after 10 seconds pass with no
     * newer one, and errors from the live stream are wrapped in HomeUpdateLocationFailed.
     */
    private fun getLocation(activity: HomeActivity): Observable<Location> {
        val locationRequest: LocationRequest by lazy { LocationRequest.create() }

        val rxFusedLocationApi = RxFusedLocationApi(activity)
        return rxFusedLocationApi.lastLocation
                .switchIfEmpty { observer ->
                    rxFusedLocationApi
                            .requestLocationUpdates(locationRequest)
                            .onErrorResumeNext { t: Throwable -> Observable.error(HomeUpdateLocationFailed(t)) }
                            .debounce(10, TimeUnit.SECONDS)
                            .subscribe(observer)
                }
    }

    class HomeUpdateLocationFailed(cause: Throwable) : Exception(cause)
}
