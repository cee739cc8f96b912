/*
 * Subscription callback: writes one verbose line under tag, adding ' [MainThread]' when it runs on
 * the main thread.
 */
package com.zalletra.guestassistant.chat

import com.renleren.common.utils.CodeUtils
import com.renleren.common.utils.Log
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

public class OnViewCreatedSubscribeLogger(private val tag: String, private val msg: String) : Consumer<Disposable> {
    /**
     * Only the thread is checked; the Disposable goes unused.
     */
    override fun accept(disposable: Disposable) {
        Log.v(tag, msg + " [Subscribe]" + (if (CodeUtils.isMainThread()) " [MainThread]" else ""))
    }
}
