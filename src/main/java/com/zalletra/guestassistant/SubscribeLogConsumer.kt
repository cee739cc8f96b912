/*
 * On subscription, logs the message with "[Subscribe]" at verbose level. It adds "[MainThread]"
 * when CodeUtils.isMainThread() returns true, and does not use the Disposable.
 */
package com.zalletra.guestassistant

import com.renleren.common.utils.CodeUtils
import com.renleren.common.utils.Log
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

class SubscribeLogConsumer(private val tag: String, private val msg: String) : Consumer<Disposable> {
  override fun accept(disposable: Disposable) {
      Log.v(tag, msg + " [Subscribe]" + if (CodeUtils.isMainThread()) " [MainThread]" else "")
  }
}
