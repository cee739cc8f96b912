/*
 * Logs a verbose line on subscription. It appends " [MainThread]" when CodeUtils reports the main
 * thread, so the thread the stream subscribes on can be seen.
 */
package com.zalletra.checkinpestana

import com.renleren.common.utils.CodeUtils
import com.renleren.common.utils.Log
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

class CheckinPestanaDebugSubscribeConsumer<T>(private val tag: String, private val msg: String) : Consumer<Disposable> {
        override fun accept(disposable: Disposable) {
            Log.v(tag, "$msg [Subscribe]${if (CodeUtils.isMainThread()) " [MainThread]" else ""}")
        }
    }
