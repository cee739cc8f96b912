/*
 * Logs any successful value at debug level, printing it through string interpolation as "[Success:
 * value]" after the message.
 */
package com.zalletra.guestassistant

import com.renleren.common.utils.Log
import io.reactivex.functions.Consumer

class SuccessLogConsumer(private val tag: String, private val msg: String) : Consumer<Any> {
  override fun accept(value: Any) {
      Log.d(tag, "$msg [Success: $value]")
  }
}
