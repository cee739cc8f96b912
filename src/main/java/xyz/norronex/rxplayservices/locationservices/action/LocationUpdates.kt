/*
 * Bridges fused-provider callbacks to one emitter. The listener counts deliveries and ends the
 * stream at the request's limit, the cancellable unregisters that same listener object, and the
 * request's pending result turns a refused request into an error.
 */
package xyz.norronex.rxplayservices.locationservices.action

import android.location.Location
import android.os.Looper
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationListener
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

/**
 * Requests location updates on a connected client, delivered on the main looper. Completes after
 * the request's number of updates; disposing removes the updates.
 */
class LocationUpdates(private val apiClient: GoogleApiClient,
                      private val locationRequest: LocationRequest) : ObservableOnSubscribe<Location> {

    override fun subscribe(emitter: ObservableEmitter<Location>) {
        var received = 0
        val listener = LocationListener { location ->
            emitter.onNext(location)
            // With numUpdates 1, this completes after the first location. Completing also runs the
            // cancellable, which removes the updates.
            if (++received >= locationRequest.numUpdates) emitter.onComplete()
        }

        emitter.setCancellable {
            // removeLocationUpdates needs a connected client, so it is skipped after a disconnect.
            if (apiClient.isConnected) {
                LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, listener)
            }
        }

        LocationServices.FusedLocationApi
                .requestLocationUpdates(apiClient, locationRequest, listener, Looper.getMainLooper())
                .setResultCallback { status ->
                    if (!status.isSuccess) emitter.tryOnError(ApiException(status))
                }
    }
}
