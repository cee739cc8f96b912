package com.zalletra.api

import com.google.gson.annotations.SerializedName

/**
 * Guest Bill information
 */
data class GuestBillDTO(
    @SerializedName("id")
    val id: String?,

    @SerializedName("guestAccount")
    val guestAccount: String?,
    
    @SerializedName("entityId")
    val entityId: Long?,
    
    @SerializedName("room")
    val room: String?,
    
    @SerializedName("items")
    val items: List<GuestBillItemDTO>?,
    
    @SerializedName("balance")
    val balance: String?,
    
    @SerializedName("lastUpdatedOn")
    val lastUpdatedOn: String?
)
