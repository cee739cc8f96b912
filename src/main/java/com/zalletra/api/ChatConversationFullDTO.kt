/*
 * Holds one chat conversation as Gson maps it from JSON, with the entity, user and latest message
 * nested as their own objects.
 */
package com.zalletra.api

import com.google.gson.annotations.SerializedName

/**
 * Dates stay unparsed strings, and any property may be null.
 */
data class ChatConversationFullDTO(
    @SerializedName("checkInDate") val checkInDate: String?,
    @SerializedName("checkOutDate") val checkOutDate: String?,
    @SerializedName("platform") val platform: String?,
    @SerializedName("mobileOS") val mobileOS: String?,
    @SerializedName("createdOn") val createdOn: String?,
    @SerializedName("id") val id: String?,
    @SerializedName("entity") val entity: EntityDTO?,
    @SerializedName("user") val user: ChatUserFullDTO?,
    @SerializedName("lastMessage") val lastMessage: ChatMessageDTO?,
    @SerializedName("unreadMessages") val unreadMessages: Int?
)
