package com.zalletra.stays

import java.util.concurrent.TimeoutException

// Replaces the generic subject of a timeout message with "tag.msg".
internal class TimeoutMessageRewriter(
        private val tag : String,
        private val msg : String)
    : (Throwable) -> Throwable {

    override fun invoke(error: Throwable): Throwable {
        return if (error is TimeoutException) {
            // Assumes a non-null message, or this throws. Without "The source", the message stays
            // unchanged. The original stack trace is dropped.
            TimeoutException(error.message!!.replaceFirst("The source", "$tag.$msg"))
        } else {
            error
        }
    }
}
