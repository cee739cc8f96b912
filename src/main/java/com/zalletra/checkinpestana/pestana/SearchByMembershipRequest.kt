/*
 * Request body that Gson serializes to JSON for a lookup by membership number; the hotel code and
 * number may be null.
 */
package com.zalletra.checkinpestana.pestana

import com.google.gson.annotations.SerializedName

data class SearchByMembershipRequest(
    @SerializedName("hotelcode") val hotelCode: String?,
    @SerializedName("membershipnumber") val membershipNumber: String,
    @SerializedName("number") val number: String?
)
