/*
 * Carries one key/value string pair, as listed in RequestFullDTO.requestItems.
 */
package com.zalletra.api

import com.google.gson.annotations.SerializedName

data class RequestItemDTO(
    @SerializedName("key") val key: String?,
    @SerializedName("value") val value: String?
)
