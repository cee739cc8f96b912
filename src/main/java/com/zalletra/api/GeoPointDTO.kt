/*
 * A point's latitude and longitude, each null when its JSON key is absent.
 */
package com.zalletra.api

import com.google.gson.annotations.SerializedName

data class GeoPointDTO(
    @SerializedName("latitude") val latitude: Double? = null,
    @SerializedName("longitude") val longitude: Double? = null
)
