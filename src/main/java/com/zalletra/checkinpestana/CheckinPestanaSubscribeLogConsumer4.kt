/*
 * Writes a verbose " [Subscribe]" log line on subscription. " [MainThread]" is appended only when
 * CodeUtils says the current thread is the main one.
 */
package com.zalletra.checkinpestana

import com.renleren.common.utils.CodeUtils
import com.renleren.common.utils.Log
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

class CheckinPestanaSubscribeLogConsumer4<T>(private val tag: String, private val msg: String) : Consumer<Disposable> {
        override fun accept(disposable: Disposable) {
            Log.v(tag, "$msg [Subscribe]${if (CodeUtils.isMainThread()) " [MainThread]" else ""}")
        }
    }
