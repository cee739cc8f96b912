/*
 * Holds the same five keys as MultimediaContentDTO plus file-storage names and paths, as a
 * separate Gson data class with no shared parent type.
 */
package com.zalletra.api

import com.google.gson.annotations.SerializedName

/**
 * Data-class equals and hashCode compare all eleven fields, including the file fields.
 */
data class MultimediaContentFullDTO(
    @SerializedName("fileName") val fileName: String?,
    @SerializedName("fileRepositoryPath") val fileRepositoryPath: String?,
    @SerializedName("fileExtension") val fileExtension: String?,
    @SerializedName("originalFileName") val originalFileName: String?,
    @SerializedName("thumbnailFileName") val thumbnailFileName: String?,
    @SerializedName("originalUrl") val originalUrl: String?,
    @SerializedName("id") val id: Long?,
    @SerializedName("type") val type: String?,
    @SerializedName("url") val url: String?,
    @SerializedName("thumbnailUrl") val thumbnailUrl: String?,
    @SerializedName("languageId") val languageId: Int?
)
