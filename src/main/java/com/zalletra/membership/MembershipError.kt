/*
 * Serializable error that always has a numeric code and a message.
 */
package com.zalletra.membership

import java.io.Serializable

data class MembershipError(
    var code: Int,
    var message: String
): Serializable
