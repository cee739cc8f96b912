package com.zalletra.api

import com.google.gson.annotations.SerializedName

/**
 * Guest Bill Item information
 */
data class GuestBillItemDTO(
    @SerializedName("id")
    val id: String?,
    
    @SerializedName("description")
    val description: String?,
    
    @SerializedName("amount")
    val amount: String?,
    
    @SerializedName("price")
    val price: String?,
    
    @SerializedName("purchaseDate")
    val purchaseDate: String?
)
