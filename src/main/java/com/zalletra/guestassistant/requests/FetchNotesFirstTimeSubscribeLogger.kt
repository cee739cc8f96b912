/*
 * Consumer that logs msg with [Subscribe] at verbose level each time it receives a Disposable.
 */
package com.zalletra.guestassistant.requests

import com.renleren.common.utils.CodeUtils
import com.renleren.common.utils.Log
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

/** RxJava utility class */
class FetchNotesFirstTimeSubscribeLogger(private val TAG: String, private val msg: String) : Consumer<Disposable> {
    override fun accept(now: Disposable) {
        // The Disposable is ignored; [MainThread] is appended only when CodeUtils.isMainThread()
        // is true on the calling thread, at subscribe time.
        Log.v(TAG, "$msg [Subscribe]" + (if (CodeUtils.isMainThread()) " [MainThread]" else ""))
    }
}
