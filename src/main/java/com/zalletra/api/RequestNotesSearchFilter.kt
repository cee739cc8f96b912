/*
 * Describes a search over the notes of one request, combining a sender flag and a start date with
 * paging, ordering and language options, and is converted to JSON by Gson.
 */
package com.zalletra.api

import com.google.gson.annotations.SerializedName

/**
 * With Gson's default settings, null properties are left out of the output, so unset criteria
 * never appear in the JSON.
 */
data class RequestNotesSearchFilter(
    @SerializedName("requestId") val requestId: Int?,
    @SerializedName("sentByUser") val sentByUser: Boolean?,
    @SerializedName("fromDate") val fromDate: String?,
    @SerializedName("page") val page: Int?,
    @SerializedName("pageSize") val pageSize: Int?,
    @SerializedName("orderBy") val orderBy: String?,
    @SerializedName("offset") val offset: Int?,
    @SerializedName("contentLanguage") val contentLanguage: Int?,
    @SerializedName("includeMetadata") val includeMetadata: Boolean?,
    @SerializedName("sqlOrderByExpression") val sqlOrderByExpression: String?
)
