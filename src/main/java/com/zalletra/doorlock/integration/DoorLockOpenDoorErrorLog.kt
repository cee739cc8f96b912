/*
 * Logs any error as one warning, with the throwable in the text and its stack trace, and does not
 * unwrap composite errors.
 */
package com.zalletra.doorlock.integration

import com.renleren.common.utils.Log

import io.reactivex.functions.Consumer

class DoorLockOpenDoorErrorLog<T : Throwable>(private val tag: String, private val msg: String) : Consumer<T> {
    override fun accept(e: T) {
        Log.w(tag, "$msg [Error: $e]", e)
    }
}
