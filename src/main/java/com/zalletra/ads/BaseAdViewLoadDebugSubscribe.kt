/*
 * RxJava Consumer that receives the Disposable given at subscription and logs msg plus "
 * [Subscribe]" through Log.v.
 */
package com.zalletra.ads

import com.renleren.common.utils.CodeUtils
import com.renleren.common.utils.Log

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

class BaseAdViewLoadDebugSubscribe<T>(private val tag: String, private val msg: String) :
  Consumer<Disposable> {

  override fun accept(disposable: Disposable) {
    // " [MainThread]" is appended only when CodeUtils.isMainThread() returns true, and the
    // disposable is never used or disposed here.
    Log.v(tag, "$msg [Subscribe]" + if (CodeUtils.isMainThread()) " [MainThread]" else "")
  }
}
