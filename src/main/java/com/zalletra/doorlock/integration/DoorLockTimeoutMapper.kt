package com.zalletra.doorlock.integration

import java.util.concurrent.TimeoutException

class DoorLockTimeoutMapper(private val tag: String, private val msg: String) : Function1<Throwable, Throwable> {
    override fun invoke(e: Throwable): Throwable {
        // Errors other than TimeoutException are returned unchanged.
        var error = e
        // Names the failing call in the timeout message instead of the generic source
        if (e is TimeoutException) {
            // Only the first occurrence is replaced. With tag "Mgr" and msg "open", "The source
            // did not signal…" becomes "Mgr.open did not signal…".
            val newMsg = e.message!!.replaceFirst("The source", "$tag.$msg")
            // The new exception keeps neither a cause nor the original stack trace.
            error = TimeoutException(newMsg)
        }
        return error
    }
}
