/*
 * A Gson response body holding only a ResponseStatus read from the status key.
 */
package com.zalletra.checkinpestana.pestana

import com.google.gson.annotations.SerializedName

data class CancelTestReservationResponse(
    @SerializedName("status")
    val status: ResponseStatus
)
