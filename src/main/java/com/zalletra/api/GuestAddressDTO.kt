/*
 * Holds a guest's postal address as six text fields, each bound by Gson to the JSON key of the
 * same name.
 */
package com.zalletra.api

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable, so code reading an address must allow for any part being absent.
 */
data class GuestAddressDTO(
    @SerializedName("street")
    val street: String?,
    
    @SerializedName("doorNumber")
    val doorNumber: String?,
    
    @SerializedName("postalCode")
    val postalCode: String?,
    
    @SerializedName("neighbourhood")
    val neighbourhood: String?,
    
    @SerializedName("city")
    val city: String?,
    
    @SerializedName("country")
    val country: String?
)
