/*
 * When the action runs, writes a debug log line of the message followed by ": completed".
 */
package com.zalletra.guestassistant

import com.renleren.common.utils.Log
import io.reactivex.functions.Action

class CompletedLogAction(private val tag: String, private val msg: String) : Action {
  override fun run() {
      Log.d(tag, "$msg: completed")
  }

}
