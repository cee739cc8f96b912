/*
 * Logs a failure at warn level, expanding a CompositeException into a summary line and one line
 * with stack trace per inner exception.
 */
package com.zalletra.guestassistant.requests

import io.reactivex.exceptions.CompositeException
import io.reactivex.functions.Consumer

/** RxJava utility class */
class FetchRequestErrorLogger(private val TAG: String, private val msg: String) : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        if (e is CompositeException) {
            com.renleren.common.utils.Log.w(TAG, "$msg: error: ${e.message}")
            // For two inner errors this writes three lines: the summary, then two lines prefixed
            // with the arrow marker.
            e.exceptions.forEach {
                com.renleren.common.utils.Log.w(TAG, "  \\--> $msg: error ${it.message}", it)
            }
        } else {
            com.renleren.common.utils.Log.w(TAG, "$msg: error: $e", e)
        }
    }

}
