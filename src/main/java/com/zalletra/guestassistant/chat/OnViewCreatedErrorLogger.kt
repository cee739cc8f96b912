/*
 * Error sink that logs a stream failure as warnings under tag and msg.
 */
package com.zalletra.guestassistant.chat

import com.renleren.common.utils.Log
import io.reactivex.exceptions.CompositeException
import io.reactivex.functions.Consumer

// Logs an error, listing each inner exception of a CompositeException separately.
public class OnViewCreatedErrorLogger(private val tag: String, private val msg: String) : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        if (e is CompositeException) {
            // For a CompositeException, the summary line carries no stack trace, and each inner
            // cause follows it indented, with its own trace.
            Log.w(tag, msg + ": error: " + e.message)
            for (cause in e.exceptions) Log.w(tag, "  \\--> $msg: error ${cause.message}", cause)
        } else Log.w(tag, "$msg: error: $e", e)
    }
}
