/*
 * Holds a chat message with its device, coordinates, and source, type and medium labels for Gson.
 */
package com.zalletra.api

import com.google.gson.annotations.SerializedName

/**
 * Gson leaves null properties out when writing by default.
 */
data class ChatMessageCreateDTO(
    @SerializedName("message") val message: String?,
    @SerializedName("deviceIdentifier") val deviceIdentifier: String?,
    @SerializedName("coordinates") val coordinates: GeoPointDTO?,
    @SerializedName("source") val source: String?,
    @SerializedName("type") val type: String?,
    @SerializedName("medium") val medium: String?
)
