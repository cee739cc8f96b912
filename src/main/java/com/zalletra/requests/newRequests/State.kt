/*
 * Status in booking and order responses: an Int acknowledged flag and a description.
 */
package com.zalletra.requests.newRequests

import com.google.gson.annotations.SerializedName

data class State(
    @SerializedName("acknowledged") val acknowledged: Int,
    @SerializedName("description") val description: String
)
