/*
 * Replaces the source wording in timeout messages with the given tag and msg; errors of any other
 * type are returned as they are.
 */
package com.zalletra.requests

import java.util.concurrent.TimeoutException

class UniworldSelectDateTimeoutMessage(private val tag: String,
                                  private val msg: String
) : (Throwable) -> Throwable {
    override fun invoke(t: Throwable): Throwable {
        return if (t is TimeoutException) {
            // A timeout without a message fails here; only the first "The source" is swapped, e.g.
            // "The source x" becomes "A.b x".
            TimeoutException(t.message!!.replaceFirst("The source", "$tag.$msg"))
        } else {
            t
        }
    }
}
