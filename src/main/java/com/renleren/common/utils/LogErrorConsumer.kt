/*
 * RxJava error callback that logs warnings. A CompositeException gives one summary line and then
 * one line with a stack trace for each exception it wraps; any other error is logged once.
 */
package com.renleren.common.utils

import io.reactivex.exceptions.CompositeException
import io.reactivex.functions.Consumer

class LogErrorConsumer(private val tag: String, private val msg: String) : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        if (e is CompositeException) {
            Log.w(tag, "$msg: error: ${e.message}")
            e.exceptions.forEach { e2 -> Log.w(tag, "  \\--> $msg: error ${e2.message}", e2) }
        } else {
            Log.w(tag, "$msg: error: ${e}", e)
        }
    }
}
