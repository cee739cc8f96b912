/*
 * Describes a chat user as Gson reads or writes it, keyed by the SerializedName strings.
 */
package com.zalletra.api

import com.google.gson.annotations.SerializedName

/**
 * id is a Long and userId an Int, kept as separate fields; createdOn and lastUpdatedOn stay
 * unparsed strings, and any field is null when its key is missing.
 */
data class ChatUserDTO(
    @SerializedName("id") val id: Long?,
    @SerializedName("userId") val userId: Int?,
    @SerializedName("code") val code: String?,
    @SerializedName("name") val name: String?,
    @SerializedName("email") val email: String?,
    @SerializedName("telephone") val telephone: String?,
    @SerializedName("isDemo") val isDemo: Boolean?,
    @SerializedName("isDeleted") val isDeleted: Boolean?,
    @SerializedName("state") val state: String?,
    @SerializedName("createdOn") val createdOn: String?,
    @SerializedName("lastUpdatedOn") val lastUpdatedOn: String?
)
