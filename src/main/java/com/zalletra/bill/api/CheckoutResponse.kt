/*
 * Parsed checkout lookup result: a status flag, a result code and an optional message.
 */
package com.zalletra.bill.api

data class CheckoutResponse(
        var id: Long,
        var status : Boolean,
        var code: CheckoutResponseCode,
        var message: String?
)
