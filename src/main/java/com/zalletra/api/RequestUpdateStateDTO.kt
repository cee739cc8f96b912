/*
 * Holds one nullable state string, mapped by Gson to the JSON key state.
 */
package com.zalletra.api

import com.google.gson.annotations.SerializedName

data class RequestUpdateStateDTO(
    @SerializedName("state")
    val state: String?
)
