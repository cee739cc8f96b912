/*
 * An Rx completion action that logs the message with a completed suffix at debug level.
 */
package com.zalletra.doorlock.integration

import com.renleren.common.utils.Log

import io.reactivex.functions.Action

class DoorLockCompletedLog(private val tag: String, private val msg: String) : Action {
    override fun run() {
        Log.d(tag, "$msg: completed")
    }
}
