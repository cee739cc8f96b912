/*
 * Holds the criteria for a chat message search, with each property bound to its JSON key through
 * Gson's SerializedName annotation.
 */
package com.zalletra.api

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable, so any key left out of the JSON reads as null; fromDate stays raw
 * text and is never parsed here.
 */
data class ChatMessageSearchFilter(
    @SerializedName("userId") val userId: Long?,
    @SerializedName("entityId") val entityId: Long?,
    @SerializedName("fromDate") val fromDate: String?,
    @SerializedName("page") val page: Int?,
    @SerializedName("pageSize") val pageSize: Int?,
    @SerializedName("orderBy") val orderBy: String?,
    @SerializedName("offset") val offset: Int?,
    @SerializedName("contentLanguage") val contentLanguage: Int?,
    @SerializedName("includeMetadata") val includeMetadata: Boolean?,
    @SerializedName("sqlOrderByExpression") val sqlOrderByExpression: String?
)
