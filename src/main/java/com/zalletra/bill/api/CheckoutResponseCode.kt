/*
 * Checkout result codes that Gson matches by constant name in the response.
 */
package com.zalletra.bill.api

enum class CheckoutResponseCode {
    Unknown,
    Created,
    Success,
    Insuccess,
    Timeout
}
