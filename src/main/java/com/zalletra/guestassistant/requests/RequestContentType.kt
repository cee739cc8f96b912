package com.zalletra.guestassistant.requests

/**
 * What a request is about. Serialized by name (Gson, analytics), so renaming a constant changes
 * stored data.
 */
enum class RequestContentType {
    GENERIC,
    PLACE,
    COLLECTION,
    EVENT
}
