/*
 * Holds mutable membership configuration: enabled by default, with an optional icon URL and
 * status-bar logo path.
 */
package com.zalletra.membership

data class MembershipSettings(
    var enabled: Boolean = true,
    var iconUrl: String? = null,
    var statusBarLogoPath: String? = null

)
