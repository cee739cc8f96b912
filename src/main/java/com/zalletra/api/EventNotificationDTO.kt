package com.zalletra.api

import com.google.gson.annotations.SerializedName

/**
 * A server event for the user; type names the event (e.g. "Checkin") and payload is its JSON
 * text.
 */
data class EventNotificationDTO(
    @SerializedName("id") val id: Int?,
    @SerializedName("type") val type: String?,
    @SerializedName("payload") val payload: String?
)
