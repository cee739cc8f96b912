/*
 * Bundles a nullable profile and a nullable error into one serializable authentication result.
 */
package com.zalletra.membership

import java.io.Serializable

data class MembershipAuthenticationResponse(
    var profile: MembershipProfile?,
    var error: MembershipError?
): Serializable
