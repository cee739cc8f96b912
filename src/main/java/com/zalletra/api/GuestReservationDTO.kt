package com.zalletra.api

import com.google.gson.annotations.SerializedName

/**
 * A reservation found by PreStay_GetReservation; every field is nullable.
 */
data class GuestReservationDTO(
    @SerializedName("entity") val entity: Long?,
    @SerializedName("reservation") val reservation: String?,
    @SerializedName("firstName") val firstName: String?,
    @SerializedName("lastName") val lastName: String?,
    @SerializedName("email") val email: String?,
    @SerializedName("room") val room: String?,
    @SerializedName("checkInDate") val checkInDate: String?,
    @SerializedName("checkOutDate") val checkOutDate: String?
)
