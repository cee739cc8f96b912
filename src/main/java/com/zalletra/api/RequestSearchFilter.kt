/*
 * Describes a search over requests, narrowing by entity, chat user, type and a list of states,
 * alongside paging, ordering and language options, and is converted to JSON by Gson.
 */
package com.zalletra.api

import com.google.gson.annotations.SerializedName

/**
 * The state list becomes a JSON array of strings, and the orderBy and sqlOrderByExpression text is
 * copied out unchanged, since this class neither checks nor rewrites it.
 */
data class RequestSearchFilter(
    @SerializedName("entityId") val entityId: Long?,
    @SerializedName("chatUserId") val chatUserId: Long?,
    @SerializedName("type") val type: String?,
    @SerializedName("state") val state: List<String>?,
    @SerializedName("page") val page: Int?,
    @SerializedName("pageSize") val pageSize: Int?,
    @SerializedName("orderBy") val orderBy: String?,
    @SerializedName("offset") val offset: Int?,
    @SerializedName("contentLanguage") val contentLanguage: Int?,
    @SerializedName("includeMetadata") val includeMetadata: Boolean?,
    @SerializedName("sqlOrderByExpression") val sqlOrderByExpression: String?
)
