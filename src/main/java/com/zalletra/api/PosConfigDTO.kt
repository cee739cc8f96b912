/*
 * Gson maps a single nullable version number from JSON.
 */
package com.zalletra.api

import com.google.gson.annotations.SerializedName

data class PosConfigDTO(
    @SerializedName("version") val version: Int?
)
