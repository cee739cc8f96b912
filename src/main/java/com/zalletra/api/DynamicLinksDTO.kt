package com.zalletra.api

import com.google.gson.annotations.SerializedName

/**
 * The link to open; null when the server has none.
 */
data class DynamicLinksDTO(
    @SerializedName("url") val url: String?
)
