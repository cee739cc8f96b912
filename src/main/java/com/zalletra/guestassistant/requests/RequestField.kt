/*
 * A single key/value entry of a request; code defaults to the key.
 */
package com.zalletra.guestassistant.requests

data class RequestField(
        val key: String,
        val value: String,
        val code: String? = key
)
