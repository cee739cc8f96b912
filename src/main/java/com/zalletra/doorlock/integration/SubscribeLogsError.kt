/*
 * RxJava error consumer that logs failures at warning level under the given tag and message.
 */
package com.zalletra.doorlock.integration

import com.renleren.common.utils.Log

import io.reactivex.exceptions.CompositeException
import io.reactivex.functions.Consumer

class SubscribeLogsError(private val tag: String, private val msg: String) : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        // A CompositeException logs its summary line first, then one indented line with a stack
        // trace for each inner exception.
        if (e is CompositeException) {
            Log.w(tag, "$msg: error: ${e.message}")
            for (e2 in e.exceptions) {
                Log.w(tag, "  \\--> $msg: error ${e2.message}", e2)
            }
        } else Log.w(tag, "$msg: error: ${e.toString()}", e)
    }
}
