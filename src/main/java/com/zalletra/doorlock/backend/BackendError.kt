/*
 * Runtime exception whose message is the error text from the backend.
 */
package com.zalletra.doorlock.backend

class BackendError(error: String) : RuntimeException(error)
