package com.zalletra.api

import com.google.gson.annotations.SerializedName

/**
 * Body of a profile update; null fields are left out of the JSON.
 */
data class ChatUserUpdateProfileDTO(
    @SerializedName("chatUserId") val chatUserId: Long? = null,
    @SerializedName("userId") val userId: Int? = null,
    @SerializedName("code") val code: String? = null,
    @SerializedName("name") val name: String? = null,
    @SerializedName("email") val email: String? = null,
    @SerializedName("telephone") val telephone: String? = null,
    @SerializedName("country") val country: CountryDTO? = null,
    @SerializedName("languageCode") val languageCode: String? = null
)
