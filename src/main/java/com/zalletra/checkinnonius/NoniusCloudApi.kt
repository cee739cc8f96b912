/*
 * Declares the cloud endpoints called through Retrofit and RxJava: login by room, room lookup by
 * reservation PIN, and hub authentication for a pre-stay.
 */
package com.zalletra.checkinnonius

import com.zalletra.hub.HubAuthenticationResponse

import io.reactivex.Single

import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface NoniusCloudApi {
    /**
     * The fixed callback name _login makes the server wrap its reply as _login(...), which is the
     * prefix GsonPResponseBodyConverter skips. Retrofit leaves out the nullable lang,
     * reservation_nr and departure_date parameters when they are null.
     */
    @GET("HTML5/server/authentication.php?callback=_login")
    fun authenticate(@Query("room") room: String,
                     @Query("mac") mac: String,
                     @Query("timestamp") timestamp: String,
                     @Query("lang") lang: String?,
                     @Query("reservation_nr") reservationNr: String?,
                     @Query("departure_date") departureDate: String?,
                     @Query("lastname") lastName: String,
                     @Query("hash") hash: String): Single<AuthenticateResult>

    @GET("HTML5/server/get_room_info.php?isOnReservationMode=1&callback=get_room_info")
    fun roomInfo(@Query("reserve_pin_number") reservationNr: String): Single<RoomInfoResult>

    /**
     * Each entry in dynamicParams becomes its own query parameter next to entityId, lastName, hash
     * and salt.
     */
    @Headers("Content-Type: application/json;v=2")
    @GET("pre-stay/stay")
    fun hubAuthenticate(@Query("entityId") entityId: String,
                        @QueryMap dynamicParams: Map<String, String>,
                        @Query("lastName") lastName: String,
                        @Query("hash") hash: String,
                        @Query("salt") salt: String): Single<List<HubAuthenticationResponse>>

}
