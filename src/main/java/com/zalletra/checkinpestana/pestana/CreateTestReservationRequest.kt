/*
 * A request body of two nullable strings, checkin and checkout, each passed explicitly because
 * neither has a default.
 */
package com.zalletra.checkinpestana.pestana

import com.google.gson.annotations.SerializedName

data class CreateTestReservationRequest(
    @SerializedName("checkin")
    val checkin: String?,
    @SerializedName("checkout")
    val checkout: String?,
)
