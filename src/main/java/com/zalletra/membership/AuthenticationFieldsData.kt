/*
 * Holds an optional email and password together as one immutable value.
 */
package com.zalletra.membership

data class AuthenticationFieldsData(

    val email: String? = null,
    val password: String? = null

) {
}
