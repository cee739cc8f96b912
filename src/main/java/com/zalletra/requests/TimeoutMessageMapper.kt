package com.zalletra.requests

import java.util.concurrent.TimeoutException

// Rewrites the generic timeout message so it names the source as "tag.msg".
class TimeoutMessageMapper(private val tag: String, private val msg: String): (Throwable) -> Throwable {

    /**
     * Throws NullPointerException for a TimeoutException without a message; other errors pass
     * through unchanged.
     */
    override fun invoke(t: Throwable): Throwable {
        return when (t) {
            is TimeoutException -> TimeoutException(t.message!!.replaceFirst("The source", "$tag.$msg"))
            else -> t
        }
    }
}
