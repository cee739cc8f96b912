/*
 * Retrofit interface fetching hub reservation info as a single async result from a caller-supplied
 * URL.
 */
package com.zalletra.checkinbguest.Interfaces

import com.zalletra.checkinbguest.Objects.ReservationInfoHubObject
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Url

interface BGuestIntegrationApi {

    @GET
    fun getReservationInfoFromHub(@Url url : String) : Single<ReservationInfoHubObject>
}
