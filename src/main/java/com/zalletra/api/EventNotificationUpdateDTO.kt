package com.zalletra.api

import com.google.gson.annotations.SerializedName

/**
 * An update posted on an event notification, e.g. updateType "Handled".
 */
data class EventNotificationUpdateDTO(
    @SerializedName("updateType") val updateType: String?
)
