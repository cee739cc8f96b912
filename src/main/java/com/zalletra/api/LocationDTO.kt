package com.zalletra.api

import com.google.gson.annotations.SerializedName

/**
 * Where an airport lies.
 */
data class LocationDTO(
    @SerializedName("latitude") val latitude: Double?,
    @SerializedName("longitude") val longitude: Double?
)
