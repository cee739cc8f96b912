/*
 * Holds one request content item's id, type and optional name.
 */
package com.zalletra.guestassistant.requests

data class RequestContent(
        val id: Long,
        val type: RequestContentType,
        val name: String?
)
