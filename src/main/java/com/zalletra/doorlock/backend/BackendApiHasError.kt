/*
 * Gives backend response types a shared error check.
 */
package com.zalletra.doorlock.backend

interface BackendApiHasError {

    val error: String?
    val error_msg: String?
    val state: String?

    val hasError: Boolean
        get() = theError != null

    /**
     * A non-blank trimmed error wins, otherwise a non-blank trimmed error_msg is used, otherwise
     * null.
     */
    val theError: String?
        get() = error?.trim()?.takeIf { it.isNotEmpty() } ?: error_msg?.trim()?.takeIf { it.isNotEmpty() }
}
