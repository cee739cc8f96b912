/*
 * Unchecked exception that UniworldApi raises, wrapping the cause, when an account id lookup gets
 * HTTP 400.
 */
package com.zalletra.requests.newRequests

class StaysErrorAccountIdNotFound(cause: Throwable) : RuntimeException(cause)
