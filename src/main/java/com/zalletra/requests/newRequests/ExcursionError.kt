/*
 * Unchecked exception whose only content is the message passed in.
 */
package com.zalletra.requests.newRequests

class ExcursionError(msg: String) : RuntimeException(msg)
