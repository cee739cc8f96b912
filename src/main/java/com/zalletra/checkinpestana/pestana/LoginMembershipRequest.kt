/*
 * Login request body whose two fields Gson writes under the JSON keys "u" and "p".
 */
package com.zalletra.checkinpestana.pestana

import com.google.gson.annotations.SerializedName

data class LoginMembershipRequest(
    @SerializedName("u") val u: String,
    @SerializedName("p") val p: String,
)
