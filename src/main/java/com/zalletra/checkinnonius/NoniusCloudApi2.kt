/*
 * Makes the same room-info request as NoniusCloudApi, but returns a coroutine Deferred instead of
 * an Rx Single.
 */
package com.zalletra.checkinnonius

import kotlinx.coroutines.Deferred

import retrofit2.http.GET
import retrofit2.http.Query

interface NoniusCloudApi2 {
    @GET("HTML5/server/get_room_info.php?isOnReservationMode=1&callback=get_room_info")
    fun roomInfo(@Query("reserve_pin_number") reservationNr: String): Deferred<RoomInfoResult>

}
