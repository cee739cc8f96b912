/*
 * Models the JSON body that bookExcursion returns, with Gson mapping snake_case keys onto
 * camelCase properties.
 */
package com.zalletra.requests.newRequests

import com.google.gson.annotations.SerializedName

data class ExcursionResponse(
    @SerializedName("id") val id: String,
    @SerializedName("tenant") val tenant: String,
    @SerializedName("account_id") val accountId: String,
    @SerializedName("excursion_id") val excursionId: String,
    @SerializedName("last_modified") val lastModified: String,
    @SerializedName("participants") val participants: Participants,
    @SerializedName("state") val state: State
)
