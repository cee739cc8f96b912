package com.zalletra.bill

import java.util.concurrent.TimeoutException

/**
 * Helper class, which stores the tag/msg needed for the timeout "msg rewrite".
 *
 * A [TimeoutException] gets a new message where the first "The source" is replaced
 * with "tag.msg"; any other throwable is returned unchanged.
 */
internal class TimeoutMessageRewriter(
  private val tag: String, private val msg: String
) : (Throwable) -> Throwable {
  override fun invoke(throwable: Throwable): Throwable {
    // Only the first "The source" is replaced, and the message must be non-null.
    return when (throwable) {
      is TimeoutException -> TimeoutException(
        throwable.message!!.replaceFirst("The source", "$tag.$msg")
      )
      else -> throwable
    }
  }
}
