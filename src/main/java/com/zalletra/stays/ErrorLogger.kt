/*
 * Writes a Throwable to the warning log under tag, with msg in front of every line.
 */
package com.zalletra.stays

import com.renleren.common.utils.Log

import io.reactivex.exceptions.CompositeException
import io.reactivex.functions.Consumer

internal class ErrorLogger(private val tag: String, private val msg: String) : Consumer<Throwable> {
    override fun accept(
        e: Throwable
    ) {
        // For a CompositeException, a summary line is followed by one indented line per inner
        // exception, each logged with its own stack trace.
        if (e is CompositeException) {
            Log.w(tag, msg + ": error: " + e.message)
            for (inner in e.exceptions) {
                Log.w(tag, "  \\--> " + msg + ": error " + inner.message, inner)
            }
        } else {
            Log.w(tag, msg + ": error: " + e, e)
        }
    }
}
