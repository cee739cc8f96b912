/*
 * RxJava subscribe callback that logs a verbose line and adds a marker when subscription happens
 * on the main thread.
 */
package com.renleren.common.utils

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

class LogSubscribeConsumer(private val tag: String, private val msg: String) : Consumer<Disposable> {
    override fun accept(t: Disposable?) {
        Log.v(tag, "$msg [Subscribe]${if (CodeUtils.isMainThread()) " [MainThread]" else ""}")
    }
}
