/*
 * An RxJava subscribe Consumer that logs a verbose line when a subscription starts, adding
 * [MainThread] when it starts on the main thread.
 */
package com.zalletra.checkinnonius

import com.renleren.common.utils.CodeUtils
import com.renleren.common.utils.Log
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

private class SubscribeLogger<T>(
    private val TAG: String,
    private val msg: String,
) : Consumer<Disposable> {
    override fun accept(disposable: Disposable) {
        Log.v(TAG, "$msg [Subscribe]" + if (CodeUtils.isMainThread()) " [MainThread]" else "")
    }
}
