/*
 * Request body that Gson serializes with the keys tenant, account_id, excursion_id and
 * participants, matching the property names.
 */
package com.zalletra.requests.newRequests

import com.google.gson.annotations.SerializedName

data class ExcursionRequest(
    @SerializedName("tenant")
    val tenant: String,
    @SerializedName("account_id")
    val account_id: String,
    @SerializedName("excursion_id")
    val excursion_id: String,
    @SerializedName("participants")
    val participants: Participants
)
