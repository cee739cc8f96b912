package com.zalletra.api

import com.google.gson.annotations.SerializedName

/**
 * A country as the server knows it: its own id and the ISO code.
 */
data class CountryDTO(
    @SerializedName("id") val id: Long?,
    @SerializedName("isoCode") val isoCode: String?
)
