/*
 * Describes one request note in JSON; every field is nullable, and its timestamps stay unparsed
 * strings.
 */
package com.zalletra.api

import com.google.gson.annotations.SerializedName

data class RequestNoteDTO(
    @SerializedName("id") val id: Long?,
    @SerializedName("text") val text: String?,
    @SerializedName("wasSentByUser") val wasSentByUser: Boolean?,
    @SerializedName("wasRead") val wasRead: Boolean?,
    @SerializedName("readOn") val readOn: String?,
    @SerializedName("createdOn") val createdOn: String?
)
