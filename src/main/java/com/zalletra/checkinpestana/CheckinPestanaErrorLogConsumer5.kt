/*
 * Consumer that writes a stream error to the warning log under the given tag and message prefix.
 */
package com.zalletra.checkinpestana

import com.renleren.common.utils.Log
import io.reactivex.exceptions.CompositeException
import io.reactivex.functions.Consumer

class CheckinPestanaErrorLogConsumer5<T : Throwable>(private val tag: String, private val msg: String) : Consumer<T> {
            override fun accept(e: T) {
                // A CompositeException is logged as a summary message followed by one indented
                // "\-->" line per inner exception, each with its trace. Other errors produce a
                // single line.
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
