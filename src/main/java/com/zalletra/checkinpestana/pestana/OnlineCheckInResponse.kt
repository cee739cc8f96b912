/*
 * Reply to online check-in: a status, plus a room number that may be absent.
 */
package com.zalletra.checkinpestana.pestana

import com.google.gson.annotations.SerializedName

data class OnlineCheckInResponse(

    @field:SerializedName("status")
    val status: ResponseStatus,

    @field:SerializedName("roomnumber")
    val roomNumber: Int?
)
