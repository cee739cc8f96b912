/*
 * Holds the fields of the basic chat message plus device, coordinates, source, type, state and
 * medium, each mapped by Gson from its same-named JSON key.
 */
package com.zalletra.api

import com.google.gson.annotations.SerializedName

/**
 * Compared with the create payload, this adds the id, state, sender flag and both timestamps.
 */
data class ChatMessageFullDTO(
    @SerializedName("deviceIdentifier") val deviceIdentifier: String?,
    @SerializedName("coordinates") val coordinates: GeoPointDTO?,
    @SerializedName("source") val source: String?,
    @SerializedName("type") val type: String?,
    @SerializedName("state") val state: String?,
    @SerializedName("medium") val medium: String?,
    @SerializedName("id") val id: Long?,
    @SerializedName("message") val message: String?,
    @SerializedName("isFromEndUser") val isFromEndUser: Boolean?,
    @SerializedName("createdOn") val createdOn: String?,
    @SerializedName("lastUpdatedOn") val lastUpdatedOn: String?
)
