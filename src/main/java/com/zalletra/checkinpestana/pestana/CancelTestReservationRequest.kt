/*
 * A Gson request body carrying one required value under the JSON key number.
 */
package com.zalletra.checkinpestana.pestana

import com.google.gson.annotations.SerializedName

data class CancelTestReservationRequest(
    @SerializedName("number")
    val number: String
)
