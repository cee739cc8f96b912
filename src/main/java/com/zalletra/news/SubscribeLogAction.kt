/*
 * Logs at verbose level that a subscription with the given message was disposed.
 */
package com.zalletra.news

import com.renleren.common.utils.Log
import io.reactivex.functions.Action

class SubscribeLogAction(private val tag: String, private val msg: String) : Action {
    override fun run() {
        Log.v(tag, "$msg [Disposed]")
    }
}
