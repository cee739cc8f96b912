/*
 * Body for listExcursions, asking for one tenant's excursions between the start and end strings.
 */
package com.zalletra.requests.newRequests

import com.google.gson.annotations.SerializedName

data class ListExcursionsRequest(
    @SerializedName("tenant") val tenant: String,
    @SerializedName("start") val start: String,
    @SerializedName("end") val end: String
)
