/*
 * RxJava onSubscribe consumer that logs each subscription at verbose level, adding a main-thread
 * marker when CodeUtils.isMainThread returns true.
 */
package com.zalletra.doorlock.integration

import com.renleren.common.utils.CodeUtils
import com.renleren.common.utils.Log

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

class SubscribeLogsOnSubscribe(private val tag: String, private val msg: String) : Consumer<Disposable> {
    override fun accept(disposable: Disposable) {
        Log.v(tag, "$msg [Subscribe]" +(if (CodeUtils.isMainThread()) " [MainThread]" else ""))
    }
}
