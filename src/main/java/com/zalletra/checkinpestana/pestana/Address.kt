/*
 * Holds a postal address whose four optional text fields Gson maps to lowercase JSON keys.
 */
package com.zalletra.checkinpestana.pestana

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Implements Serializable; any field left out stays null.
 */
data class Address(
    @SerializedName("addressline") val addressline: String? = null,
    @SerializedName("postalcode") val postalcode: String? = null,
    @SerializedName("city") val city: String? = null,
    @SerializedName("countrycode") val countrycode: String? = null
) : Serializable
