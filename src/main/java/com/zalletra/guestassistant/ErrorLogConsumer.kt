/*
 * Logs a received Throwable as a warning under the given tag and message. A CompositeException
 * becomes one summary line plus one indented line per inner cause, each with its stack trace; any
 * other error is one line with its stack trace.
 */
package com.zalletra.guestassistant

import com.renleren.common.utils.Log
import io.reactivex.exceptions.CompositeException
import io.reactivex.functions.Consumer

class ErrorLogConsumer(private val tag: String, private val msg: String) : Consumer<Throwable> {
  override fun accept(e: Throwable) {
      if (e is CompositeException) {
        Log.w(tag, "$msg: error: ${e.message}")
          for (cause in e.exceptions) {
              Log.w(tag, "  \\--> $msg: error ${cause.message}", cause)
          }
      } else {
          Log.w(tag, "$msg: error: $e", e)
      }
  }
}
