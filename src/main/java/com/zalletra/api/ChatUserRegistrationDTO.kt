package com.zalletra.api

import com.google.gson.annotations.SerializedName

/**
 * The registered user as the server returns it, with the access token the user's later calls
 * are made with. Every field is nullable, so absent keys read as null.
 */
data class ChatUserRegistrationDTO(
    @SerializedName("id") val id: Long? = null,
    @SerializedName("userId") val userId: Int? = null,
    @SerializedName("code") val code: String? = null,
    @SerializedName("accessToken") val accessToken: String? = null,
    @SerializedName("name") val name: String? = null,
    @SerializedName("email") val email: String? = null,
    @SerializedName("telephone") val telephone: String? = null,
    @SerializedName("session") val session: ChatUserHistoryRecordDTO? = null
)
