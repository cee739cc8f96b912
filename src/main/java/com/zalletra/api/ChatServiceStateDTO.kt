/*
 * Carries one chat service state record, mapped from JSON keys by Gson.
 */
package com.zalletra.api

import com.google.gson.annotations.SerializedName

/**
 * Each field is null when its key is absent.
 */
data class ChatServiceStateDTO(
    @SerializedName("id") val id: Long?,
    @SerializedName("state") val state: String?,
    @SerializedName("message") val message: String?,
    @SerializedName("allowSendMessages") val allowSendMessages: Boolean?
)
