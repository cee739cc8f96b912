/*
 * Holds a chat message's numeric id, text, sender flag and timestamps, mapped by Gson from JSON.
 */
package com.zalletra.api

import com.google.gson.annotations.SerializedName

/**
 * Timestamps stay raw strings.
 */
data class ChatMessageDTO(
    @SerializedName("id") val id: Long?,
    @SerializedName("message") val message: String?,
    @SerializedName("isFromEndUser") val isFromEndUser: Boolean?,
    @SerializedName("createdOn") val createdOn: String?,
    @SerializedName("lastUpdatedOn") val lastUpdatedOn: String?
)
