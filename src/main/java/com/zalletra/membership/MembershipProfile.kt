/*
 * Holds a member's mutable first and last name, and is Serializable for Java serialization.
 */
package com.zalletra.membership

import java.io.Serializable

data class MembershipProfile(
    var firstname: String,
    var lastname: String
) : Serializable
