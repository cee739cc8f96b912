/*
 * Wraps the PressReader enabled flag. A null value, from a missing or null key, stays distinct
 * from false.
 */
package com.zalletra.api

import com.google.gson.annotations.SerializedName

data class ApplicationPressReaderConfigDTO(
    @SerializedName("enabled")
    val enabled: Boolean?,
)
