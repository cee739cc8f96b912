/*
 * Logs msg with " [Subscribe]" at verbose level when handed a Disposable; the Disposable itself is
 * not used.
 */
package com.zalletra.stays

import com.renleren.common.utils.CodeUtils
import com.renleren.common.utils.Log

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

internal class DialogSubscribeLogger(private val tag: String, private val msg: String) : Consumer<Disposable> {
    override fun accept(disposable: Disposable) {
        // " [MainThread]" is appended only when CodeUtils.isMainThread() returns true.
        Log.v(tag, msg + " [Subscribe]" + if (CodeUtils.isMainThread()) " [MainThread]" else "")
    }
}
