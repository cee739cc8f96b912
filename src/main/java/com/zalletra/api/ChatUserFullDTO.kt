/*
 * Holds a chat user's full record as read by Gson: each JSON key named in @SerializedName fills
 * the matching property, and a key missing from the payload leaves that property null. The session
 * property nests the user's ChatUserHistoryRecordDTO, and country nests a CountryDTO.
 */
package com.zalletra.api

import com.google.gson.annotations.SerializedName

/**
 * Dates such as createdOn and lastUpdatedOn stay as raw strings and are not parsed here. id is a
 * Long but userId is an Int, so a userId value outside the Int range makes Gson parsing fail
 * instead of storing the number.
 */
@SuppressWarnings("unused")
data class ChatUserFullDTO(

    @SerializedName("country")
    val country: CountryDTO? = null,
    
    @SerializedName("session")
    val session: ChatUserHistoryRecordDTO? = null,

    @SerializedName("createdBy")
    val createdBy: String? = null,

    @SerializedName("lastUpdatedBy")
    val lastUpdatedBy: String? = null,

    @SerializedName("id")
    val id: Long? = null,

    @SerializedName("userId")
    val userId: Int? = null,

    @SerializedName("code")
    val code: String? = null,
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("email")
    val email: String? = null,
    @SerializedName("telephone")
    val telephone: String? = null,
    @SerializedName("isDemo")
    val isDemo: Boolean? = null,
    @SerializedName("isDeleted")
    val isDeleted: Boolean? = null,
    @SerializedName("state")
    val state: String? = null,
    @SerializedName("createdOn")
    val createdOn: String? = null,
    @SerializedName("lastUpdatedOn")
    val lastUpdatedOn: String? = null
)
