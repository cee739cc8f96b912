package xyz.norronex.rxplayservices.locationservices.action

import android.location.Location
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationServices
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

/**
 * Emits the fused provider's last known location of a connected client, if any, and completes.
 */
class LastLocation(private val apiClient: GoogleApiClient) : ObservableOnSubscribe<Location> {

    override fun subscribe(emitter: ObservableEmitter<Location>) {
        val location: Location? = LocationServices.FusedLocationApi.getLastLocation(apiClient)
        if (location != null) emitter.onNext(location)
        emitter.onComplete()
    }
}
