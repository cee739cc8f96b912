/*
 * Logs at verbose level when a stream is subscribed, adding a main-thread marker when
 * CodeUtils.isMainThread reports true at subscribe time.
 */
package com.zalletra.news

import com.renleren.common.utils.CodeUtils
import com.renleren.common.utils.Log
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

class SubscribeLogConsumer(private val tag: String, private val msg: String) : Consumer<Disposable> {
    override fun accept(t: Disposable?) {
        Log.v(tag, "$msg [Subscribe]" + if (CodeUtils.isMainThread()) " [MainThread]" else "")
    }
}
