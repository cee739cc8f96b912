/*
 * Request body that Gson serializes with JSON keys tenant and filter.
 */
package com.zalletra.requests.newRequests

import com.google.gson.annotations.SerializedName

data class AccountIdRequest(

    @SerializedName("tenant")
    val tenant: String,
    @SerializedName("filter")
    val filter: Filter
)
