package com.zalletra.api

import com.google.gson.annotations.SerializedName

/**
 * Filter DTO for searching group members.
 */
data class GroupMembersSearchFilter(
    @SerializedName("groupParentId")
    val groupParentId: Long?,
    @SerializedName("name")
    val name: String?,
    @SerializedName("query")
    val query: String?,
    @SerializedName("searchQueryIsSet")
    val searchQueryIsSet: Boolean?,
    @SerializedName("fullTextSearchRank")
    val fullTextSearchRank: Int?,
    @SerializedName("page")
    val page: Int?,
    @SerializedName("pageSize")
    val pageSize: Int?,
    @SerializedName("orderBy")
    val orderBy: String?,
    @SerializedName("offset")
    val offset: Int?,
    @SerializedName("contentLanguage")
    val contentLanguage: Int?,
    @SerializedName("includeMetadata")
    val includeMetadata: Boolean?,
    @SerializedName("sqlOrderByExpression")
    val sqlOrderByExpression: String?,
)
