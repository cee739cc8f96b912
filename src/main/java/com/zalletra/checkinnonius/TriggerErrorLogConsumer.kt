/*
 * Logs trigger-stream errors as warnings. A CompositeException is split into a summary line plus
 * one indented line with a stack trace for each inner exception.
 */
package com.zalletra.checkinnonius

import com.renleren.common.utils.Log
import io.reactivex.exceptions.CompositeException
import io.reactivex.functions.Consumer

class TriggerErrorLogConsumer(private val tag: String, private val msg: String) : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        if (e is CompositeException) {
            Log.w(tag, "$msg: error: ${e.message}")
            e.exceptions.forEach {
                Log.w(tag, "  \\--> $msg: error ${it.message}", it)
            }
        } else Log.w(tag, "$msg: error: $e", e)
    }
}
