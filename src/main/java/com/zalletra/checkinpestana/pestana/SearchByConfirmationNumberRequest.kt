/*
 * Request body that Gson serializes to JSON for a lookup by confirmation number and last name,
 * with an optional hotel code.
 */
package com.zalletra.checkinpestana.pestana

import com.google.gson.annotations.SerializedName

data class SearchByConfirmationNumberRequest(
    @SerializedName("hotelcode") val hotelCode: String?,
    @SerializedName("number") val number: String,
    @SerializedName("lastname") val lastName: String

)
