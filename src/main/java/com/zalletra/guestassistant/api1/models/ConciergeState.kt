/*
 * Carries the concierge service's status values; every field has a default, so any may be omitted.
 */
package com.zalletra.guestassistant.api1.models

data class ConciergeState(
    val id: Int = 0,
    val name: String? = null,
    val message: String? = null,
    val color: String? = null,
    val isUserInputBlocked: Boolean = false
)
