/*
 * Logs a verbose line when a stream is subscribed. It adds " [MainThread]" if subscription happens
 * on the main thread, as reported by CodeUtils.
 */
package com.zalletra.checkinpestana

import com.renleren.common.utils.CodeUtils
import com.renleren.common.utils.Log
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

class CheckinPestanaSubscribeLogConsumer<T>(private val tag: String, private val msg: String) : Consumer<Disposable> {
        override fun accept(disposable: Disposable) {
            Log.v(tag, "$msg [Subscribe]${if (CodeUtils.isMainThread()) " [MainThread]" else ""}")
        }
    }
