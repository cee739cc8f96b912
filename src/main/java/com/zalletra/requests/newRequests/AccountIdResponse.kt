/*
 * Gson maps the JSON keys account_id and guest_count onto these properties.
 */
package com.zalletra.requests.newRequests

import com.google.gson.annotations.SerializedName

data class AccountIdResponse(
    @SerializedName("account_id")
    val accountId: String,
    @SerializedName("guest_count")
    val guestCount: Int
)
