package com.zalletra.guestassistant

/**
 * Whether the guest can ask for an express checkout.
 */
enum class CheckoutRequestState {
    AVAILABLE,
    UNAVAILABLE
}
