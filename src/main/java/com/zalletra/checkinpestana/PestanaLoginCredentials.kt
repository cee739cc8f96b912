/*
 * Pairs an email or membership number with a password for membership login.
 */
package com.zalletra.checkinpestana

data class PestanaLoginCredentials (
    val emailOrMembershipNumber: String,
    val password:String) {

    // Leaves the password out
    override fun toString() = "PestanaLoginCredentials($emailOrMembershipNumber)"
}
