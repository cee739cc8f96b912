/*
 * Logs Rx errors as warnings; a CompositeException first logs its summary message, then one
 * indented line with its stack trace for each inner exception.
 */
package com.zalletra.doorlock.integration

import com.renleren.common.utils.Log

import io.reactivex.exceptions.CompositeException
import io.reactivex.functions.Consumer

class DoorLockErrorLogger<T : Throwable>(private val tag: String, private val msg: String) : Consumer<T> {
    override fun accept(e: T) {
        if (e is CompositeException) {
            Log.w(tag, msg + ": error: " + e.message)
            for (exception in e.exceptions) {
                Log.w(tag, "  \\--> $msg: error ${exception.message}", exception)
            }
        } else {
            // Any other error is logged once, with the throwable's toString in the text and its
            // stack trace attached.
            Log.w(tag, "$msg: error: $e", e)
        }
    }
}
