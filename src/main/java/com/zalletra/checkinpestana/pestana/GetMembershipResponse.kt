/*
 * A response body with a status and a nullable Guest read from the capitalised Profile key.
 */
package com.zalletra.checkinpestana.pestana

import com.google.gson.annotations.SerializedName

data class GetMembershipResponse(
    @SerializedName("status")
    val status: ResponseStatus,
    @SerializedName("Profile")
    val Profile: Guest?

)
