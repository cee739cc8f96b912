/*
 * Consumer that logs a stream error at warning level under a tag and message prefix.
 */
package com.zalletra.checkinpestana

import com.renleren.common.utils.Log
import io.reactivex.exceptions.CompositeException
import io.reactivex.functions.Consumer

class CheckinPestanaErrorLogConsumer<T : Throwable>(private val tag: String, private val msg: String) : Consumer<T> {
        override fun accept(e: T) {
            // A CompositeException gets one summary line, then one indented line with its stack
            // trace for each wrapped exception. Any other throwable is logged once with its trace.
            if (e is CompositeException) {
                Log.w(tag, "$msg: error: ${e.message}")
                e.exceptions.forEach {
                    Log.w(tag, "  \\--> $msg: error ${it.message}", it)
                }
            } else {
                Log.w(tag, "$msg: error: $e", e)
            }
        }
    }
