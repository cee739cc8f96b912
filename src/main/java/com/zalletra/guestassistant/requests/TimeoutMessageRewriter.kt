/*
 * Builds a new TimeoutException whose message has its first "The source" replaced by tag.msg, so
 * timeouts name their origin; other errors are returned unchanged.
 */
package com.zalletra.guestassistant.requests

import java.util.concurrent.TimeoutException

class TimeoutMessageRewriter(private val tag: String, private val msg: String) : (Throwable) -> Throwable {
    override fun invoke(throwable: Throwable): Throwable =
        if (throwable is TimeoutException) TimeoutException(throwable.message!!.replaceFirst("The source", "$tag.$msg"))
        else throwable
}
