/*
 * Logs an RxJava error at warn level under tag, with msg as the prefix of each line.
 */
package com.zalletra.requests

import com.renleren.common.utils.Log
import io.reactivex.exceptions.CompositeException
import io.reactivex.functions.Consumer

class OnViewCreatedErrorLogger(private val tag: String, private val msg: String): Consumer<Throwable> {
    override fun accept(e: Throwable?) {
        // A CompositeException is split into its own message, then one indented line with its
        // stack trace per wrapped exception; any other value, null included, takes the single-line
        // branch.
        if (e is CompositeException) {
            Log.w(tag, "$msg: error: ${e.message}")
            e.exceptions.forEach {
                Log.w(tag, "  \\--> $msg: error ${it.message}", it)
            }
        } else Log.w(tag, "$msg: error: $e", e)
    }
}
