/*
 * An RxJava error Consumer that logs warnings under the given tag and message. A
 * CompositeException logs its message, then one indented line for each inner cause with that
 * cause's trace; any other error is logged once.
 */
package com.zalletra.checkinnonius

import com.renleren.common.utils.Log
import io.reactivex.exceptions.CompositeException
import io.reactivex.functions.Consumer

private class ErrorLogger<T : Throwable>(
    private val TAG: String,
    private val msg: String,
) : Consumer<T> {
    override fun accept(e: T) {
        if (e is CompositeException) {
            Log.w(TAG, "${msg}: error: ${e.message}")
            e.exceptions.forEach { Log.w(TAG, "  \\--> $msg: error ${it.message}", it) }
        } else {
            Log.w(TAG, "${msg}: error: $e", e)
        }
    }
}
