/*
 * RxJava Action that, when run, passes tag and msg followed by ": completed" to Log.d.
 */
package com.zalletra.ads

import com.renleren.common.utils.Log

import io.reactivex.functions.Action

class BaseAdViewLoadCompleted(private val tag: String, private val msg: String) :
  Action {
  override fun run() {
    Log.d(tag, "$msg: completed")
  }
}
