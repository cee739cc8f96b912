/*
 * Has the same two fields as LoginMembershipRequest, but both are nullable, default to null and
 * carry no SerializedName annotations.
 */
package com.zalletra.checkinpestana.pestana

data class MembershipLoginRequest(
    val u: String? = null,
    val p: String? = null,
)
