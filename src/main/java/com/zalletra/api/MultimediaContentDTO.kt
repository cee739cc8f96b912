/*
 * Gson maps one multimedia item's JSON keys onto these fields by SerializedName, and each field
 * may be null.
 */
package com.zalletra.api

import com.google.gson.annotations.SerializedName

data class MultimediaContentDTO(
    @SerializedName("id") val id: Long?,
    @SerializedName("type") val type: String?,
    @SerializedName("url") val url: String?,
    @SerializedName("thumbnailUrl") val thumbnailUrl: String?,
    @SerializedName("languageId") val languageId: Int?
)
