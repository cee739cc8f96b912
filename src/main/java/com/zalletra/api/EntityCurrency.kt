package com.zalletra.api

import com.google.gson.annotations.SerializedName

/**
 * The currency an entity bills in.
 */
data class EntityCurrency(
    @SerializedName("code") val code: String?,
    @SerializedName("symbol") val symbol: String?
)
