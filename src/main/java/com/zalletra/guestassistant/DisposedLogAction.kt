/*
 * When run, logs the message with a "[Disposed]" suffix at verbose level under the given tag.
 */
package com.zalletra.guestassistant

import com.renleren.common.utils.Log
import io.reactivex.functions.Action

class DisposedLogAction(private val tag: String, private val msg: String) : Action {
  override fun run() {
      Log.v(tag, "$msg [Disposed]")
  }
}
