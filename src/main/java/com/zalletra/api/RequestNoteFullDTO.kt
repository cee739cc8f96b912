/*
 * Holds one note's data as Gson reads or writes it: its text, whether the user sent it and whether
 * it was read, and who created, updated and read it, with every timestamp kept as a plain string.
 */
package com.zalletra.api

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable, so a key missing from the JSON simply reads as null, and each
 * annotation names the same key as its property.
 */
data class RequestNoteFullDTO(
    @SerializedName("requestId") val requestId: Int?,
    @SerializedName("readBy") val readBy: String?,
    @SerializedName("createdBy") val createdBy: String?,
    @SerializedName("lastUpdatedOn") val lastUpdatedOn: String?,
    @SerializedName("lastUpdatedBy") val lastUpdatedBy: String?,
    @SerializedName("id") val id: Long?,
    @SerializedName("text") val text: String?,
    @SerializedName("wasSentByUser") val wasSentByUser: Boolean?,
    @SerializedName("wasRead") val wasRead: Boolean?,
    @SerializedName("readOn") val readOn: String?,
    @SerializedName("createdOn") val createdOn: String?
)
