/*
 * RxJava Action that, on each run, logs msg with " [Disposed]" appended through Log.v under tag.
 */
package com.zalletra.ads

import com.renleren.common.utils.Log

import io.reactivex.functions.Action

@Suppress("unused")

class BaseAdViewLoadDebugDisposed(private val tag: String, private val msg: String) :
  Action {

  @Throws(Exception::class)
  override fun run() {
    Log.v(tag, "$msg [Disposed]")
  }
}
