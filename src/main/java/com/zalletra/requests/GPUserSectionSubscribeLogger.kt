/*
 * Logs a verbose "msg [Subscribe]" line when an RxJava stream is subscribed, and appends "
 * [MainThread]" when CodeUtils.isMainThread reports true.
 */
package com.zalletra.requests

import com.renleren.common.utils.CodeUtils
import com.renleren.common.utils.Log
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

class GPUserSectionSubscribeLogger(private val tag: String, private val msg: String): Consumer<Disposable> {
    override fun accept(t: Disposable?) {
        Log.v(tag, "$msg [Subscribe]${if (CodeUtils.isMainThread()) " [MainThread]" else ""}")
    }
}
