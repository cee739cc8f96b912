package com.zalletra.api

import com.google.gson.annotations.SerializedName

/**
 * The content a request was made from; type is the wire name ("Generic", "Place", "Collection",
 * "Event").
 */
data class ContentDTO(
    @SerializedName("id") val id: Int?,
    @SerializedName("type") val type: String?,
    @SerializedName("name") val name: String?
)
