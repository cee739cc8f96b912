package com.zalletra.guestassistant

import com.zalletra.bill.api.CheckoutResponseCode

/**
 * The user's express checkout: whether it can be asked for and, once asked, the checkout's id with
 * the last code and message the server answered.
 */
data class CheckoutStatus(
    val state: CheckoutRequestState,
    val checkoutId: Long?,
    val code: CheckoutResponseCode?,
    val message: String?
)
