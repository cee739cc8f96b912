/*
 * A response body pairing a ResponseStatus with a nullable ReservationStatus that callers must
 * null-check.
 */
package com.zalletra.checkinpestana.pestana

import com.google.gson.annotations.SerializedName

data class CheckReservationStatusResponse(
    @SerializedName("status")
    val status: ResponseStatus,
    @SerializedName("reservationstatus")
    val reservationstatus: ReservationStatus?,
)
