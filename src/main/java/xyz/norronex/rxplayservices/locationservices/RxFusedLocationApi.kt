package xyz.norronex.rxplayservices.locationservices

import android.content.Context
import android.location.Location
import com.google.android.gms.common.api.Api
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import io.reactivex.Observable
import xyz.norronex.rxplayservices.base.ApiClientDescriptor
import xyz.norronex.rxplayservices.base.ApiDescriptor
import xyz.norronex.rxplayservices.base.RxPlayServicesApi
import xyz.norronex.rxplayservices.locationservices.action.LastLocation
import xyz.norronex.rxplayservices.locationservices.action.LocationUpdates

/**
 * An API for accessing Google Play Services Fused Location Provider
 */
class RxFusedLocationApi(apiClientDescriptor: ApiClientDescriptor) :
        RxPlayServicesApi<Unit, Api.ApiOptions.NoOptions>(apiClientDescriptor, ApiDescriptor(LocationServices.API, Unit)) {

    /**
     * Builds the client descriptor from a context.
     */
    constructor(context: Context) : this(ApiClientDescriptor(context))

    /**
     * The last known location, then completion; completes empty when none is known.
     */
    val lastLocation: Observable<Location>
        get() = create({ LastLocation(it) })

    /**
     * Location updates for the request; completes once the request's number of updates arrived.
     */
    fun requestLocationUpdates(locationRequest: LocationRequest): Observable<Location> {
        return create({
            LocationUpdates(it, locationRequest)
        })
    }
}
