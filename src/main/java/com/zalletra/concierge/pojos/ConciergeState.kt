/*
 * Pairs an optional status message with a flag that blocks user input.
 */
package com.zalletra.concierge.pojos

data class ConciergeState(
    val message: String? = null,
    val isUserInputBlocked: Boolean = false
)
