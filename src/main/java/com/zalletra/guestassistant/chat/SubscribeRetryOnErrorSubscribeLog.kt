/*
 * Consumer that logs the message with a [Subscribe] marker at verbose level on receiving the
 * subscription's Disposable.
 */
package com.zalletra.guestassistant.chat

import com.renleren.common.utils.CodeUtils
import com.renleren.common.utils.Log

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

internal class SubscribeRetryOnErrorSubscribeLog(private val tag: String, private val msg: String) : Consumer<Disposable> {
    @Throws(Exception::class)
    override fun accept(disposable: Disposable?) {
        // The Disposable is not used. [MainThread] is added only when CodeUtils reports that the
        // current thread is the main one.
        Log.v(tag, "$msg [Subscribe]" + if (CodeUtils.isMainThread()) " [MainThread]" else "")
    }
}
