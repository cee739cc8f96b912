/*
 * Retrofit interface that looks up a reservation by tenant, reservation number and last name, also
 * sending a hash and a salt as query parameters.
 */
package com.zalletra.checkinbguest.Interfaces

import com.zalletra.checkinbguest.Objects.ReservationBGuestObject
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Query

interface BGuestRegistrationApi {


    /**
     * Each call emits one result or one error.
     */
    @GET("api/public/redeem/v1/reservation/by-reservation-details?")
    fun getReservationInfo(@Query("tenantId") tenantId : String,
                           @Query("reservationNumber") reservationNumber : String,
                           @Query("lastName") lastName : String,
                           @Query("hash") hash : String,
                           @Query("salt") salt : String): Single<ReservationBGuestObject>

}
