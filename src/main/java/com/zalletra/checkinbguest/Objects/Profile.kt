/*
 * Guest profile: id, primary flag, email, personal details; all nullable.
 */
package com.zalletra.checkinbguest.Objects

data class Profile(
        var id: String? = null,
        var primary: Boolean? = null,
        var email: String? = null,
        var personal: Personal? = null
)
