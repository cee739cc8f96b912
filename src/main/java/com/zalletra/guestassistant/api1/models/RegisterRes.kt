/*
 * Holds the result of a registration: an id plus a nullable user name and code.
 */
package com.zalletra.guestassistant.api1.models

data class RegisterRes(
    val id: Int = 0,
    val userName: String? = null,
    val userCode: String? = null
)
