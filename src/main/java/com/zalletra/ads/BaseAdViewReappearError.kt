/*
 * RxJava error Consumer that logs to Log.w under tag and unpacks a CompositeException so that each
 * inner exception gets its own line.
 */
package com.zalletra.ads

import com.renleren.common.utils.Log

import io.reactivex.exceptions.CompositeException
import io.reactivex.functions.Consumer

class BaseAdViewReappearError<T : Throwable>(private val tag: String, private val msg: String) :
  Consumer<T> {

  override fun accept(e: T) {
    // The composite's own line carries only its message, while each inner exception is logged with
    // its trace after an indented arrow.
    if (e is CompositeException) {
      Log.w(tag, "$msg: error: ${e.message}")
      for (inner in e.exceptions) {
        Log.w(tag, "  \\--> $msg: error ${inner.message}", inner)
      }
    } else {
      // A non-composite throwable is logged once, via toString, with its trace attached.
      Log.w(tag, "$msg: error: $e", e)
    }
  }
}
