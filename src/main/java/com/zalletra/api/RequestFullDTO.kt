/*
 * Holds a full request read from or written to JSON by Gson, with each property bound to the key
 * of the same name through its SerializedName annotation; nested DTOs carry the chat user, source
 * application, target entity, history record, type and associated content.
 */
package com.zalletra.api

import com.google.gson.annotations.SerializedName

data class RequestFullDTO(
    @SerializedName("mobileOS") val mobileOS: String?,
    @SerializedName("requestItems") val requestItems: List<RequestItemDTO>?,
    @SerializedName("createdBy") val createdBy: String?,
    @SerializedName("updatedBy") val updatedBy: String?,
    @SerializedName("id") val id: Int?,
    @SerializedName("chatUser") val chatUser: ChatUserFullDTO?,
    @SerializedName("sourceApplication") val sourceApplication: ApplicationDTO,
    @SerializedName("targetEntity") val targetEntity: EntityDTO,
    @SerializedName("historyRecord") val historyRecord: ChatUserHistoryRecordDTO?,
    @SerializedName("type") val type: RequestTypeDTO,
    @SerializedName("associatedContent") val associatedContent: ContentDTO?,
    @SerializedName("state") val state: String?,
    @SerializedName("platform") val platform: String?,
    @SerializedName("wasRead") val wasRead: Boolean?,
    @SerializedName("firstReadBy") val firstReadBy: Int?,
    @SerializedName("firstReadOn") val firstReadOn: String?,
    @SerializedName("createdOn") val createdOn: String?,
    @SerializedName("updatedOn") val updatedOn: String?,
    @SerializedName("lastUpdate") val lastUpdate: String?,
    @SerializedName("unreadNotes") val unreadNotes: Int?
)
