/*
 * A request body with a required number and an optional hotelcode that defaults to null.
 */
package com.zalletra.checkinpestana.pestana

import com.google.gson.annotations.SerializedName

data class CheckReservationStatusRequest(
    @SerializedName("hotelcode")
    val hotelCode: String? = null,
    @SerializedName("number")
    val number: String
)
