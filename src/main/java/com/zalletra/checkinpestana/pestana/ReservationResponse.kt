/*
 * Wraps a reply as a status plus reservations, which is null when the key is missing.
 */
package com.zalletra.checkinpestana.pestana

import com.google.gson.annotations.SerializedName

data class ReservationResponse(
        @SerializedName("status")
        val status: ResponseStatus,

        @SerializedName("reservations")
        val reservations: List<Reservation>?
)
