/*
 * Logs a failed Rx stream as warnings under the given tag and message; a CompositeException is
 * split so each inner cause is logged on its own line with its stack trace.
 */
package com.zalletra.news

import com.renleren.common.utils.Log
import io.reactivex.exceptions.CompositeException
import io.reactivex.functions.Consumer

class SubscribeErrorConsumer(private val tag: String, private val msg: String) : Consumer<Throwable?> {
    override fun accept(t: Throwable?) {
        when (t) {
            is CompositeException -> {
                Log.w(tag, "$msg: error: ${t.message}")
                t.exceptions.forEach { Log.w(tag, "  \\--> $msg: error ${it.message}", it) }
            }
            else -> {
                Log.w(tag, "$msg: error: $t", t)
            }
        }
    }
}
