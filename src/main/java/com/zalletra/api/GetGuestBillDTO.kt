package com.zalletra.api

import com.google.gson.annotations.SerializedName

/**
 * Which bill to fetch: the same parameters InStay_GetBill sends as a query.
 */
data class GetGuestBillDTO(
    @SerializedName("id") val id: String?,
    @SerializedName("guestAccountId") val guestAccountId: String?,
    @SerializedName("reservationId") val reservationId: String?,
    @SerializedName("room") val room: String?,
    @SerializedName("entityId") val entityId: Long?,
    @SerializedName("entitySystemIntegrationId") val entitySystemIntegrationId: Int?
)
