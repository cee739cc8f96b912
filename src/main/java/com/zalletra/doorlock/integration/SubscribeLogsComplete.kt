/*
 * RxJava completion Action that debug-logs the message followed by ": completed".
 */
package com.zalletra.doorlock.integration

import com.renleren.common.utils.Log

import io.reactivex.functions.Action

class SubscribeLogsComplete(private val tag: String, private val msg: String) : Action {
    override fun run() {
        Log.d(tag, "$msg: completed")
    }
}
