/*
 * Gson-mapped JSON pairing a language with its translations; either may be absent and null.
 */
package com.zalletra.flutterModule

import com.google.gson.annotations.SerializedName

data class ConfigLangFlutter(
    @SerializedName("language")
    val language: String?,
    @SerializedName("translations")
    val translations: Map<String, Any?>?
)
