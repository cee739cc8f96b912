package com.zalletra.membership

/**
 * What the guest typed in the membership login form; empty when a field was left blank.
 */
data class MembershipFormResult(
    val email: String,
    val password: String
)
