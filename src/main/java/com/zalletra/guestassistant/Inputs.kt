/*
 * Bundles a user, an optional message that defaults to null, and a Boolean internet flag.
 */
package com.zalletra.guestassistant

import com.zalletra.guestassistant.user.User

internal data class Inputs(
        val user: User,
        val msg: String? = null,
        val internet: Boolean)
