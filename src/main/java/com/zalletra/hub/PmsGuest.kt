/*
 * Holds nullable guest profile strings and derives a display name.
 */
package com.zalletra.hub

import java.io.Serializable

data class PmsGuest(
    var title: String? = null,
    var firstName: String? = null,
    var lastName: String? = null,
    var group: String? = null,
    var language: String? = null,
    var vipStatus: String? = null,
) : Serializable {
    /**
     * Trims both names, drops null or empty ones, then joins them with a space: " Ana " and null
     * give "Ana"; no names give an empty string.
     */
    val name: String
        get() = listOfNotNull(
            firstName?.trim()?.takeIf { it.isNotEmpty() },
            lastName?.trim()?.takeIf { it.isNotEmpty() },
        ).joinToString(" ")
}
