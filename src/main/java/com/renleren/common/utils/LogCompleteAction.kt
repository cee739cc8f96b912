/*
 * RxJava completion callback that logs the message and "completed" at debug level.
 */
package com.renleren.common.utils

import io.reactivex.functions.Action

internal class LogCompleteAction(private val tag: String, private val msg: String) : Action {
    override fun run() {
        Log.d(tag, "$msg: completed")
    }
}
