/*
 * A subscribe-time hook that writes a verbose log line, tagged when the subscription occurs on the
 * main thread.
 */
package com.zalletra.doorlock.integration

import com.renleren.common.utils.CodeUtils
import com.renleren.common.utils.Log

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

class DoorLockSubscribeLog<T>(private val tag: String, private val msg: String) : Consumer<Disposable> {
    override fun accept(disposable: Disposable) {
        Log.v(tag, "$msg [Subscribe]${if (CodeUtils.isMainThread()) " [MainThread]" else ""}")
    }
}
