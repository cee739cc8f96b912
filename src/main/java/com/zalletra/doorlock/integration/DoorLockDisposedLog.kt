/*
 * An Rx action that logs the message with a Disposed suffix at verbose level when a stream is
 * disposed.
 */
package com.zalletra.doorlock.integration

import com.renleren.common.utils.Log

import io.reactivex.functions.Action

class DoorLockDisposedLog(private val tag: String, private val msg: String) : Action {
    override fun run() {
        Log.v(tag, "$msg [Disposed]")
    }
}
