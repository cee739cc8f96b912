/*
 * Consumer that writes a received Throwable, with the message, to the warning log under the given
 * tag.
 */
package com.zalletra.guestassistant.chat

import com.renleren.common.utils.Log

import io.reactivex.exceptions.CompositeException
import io.reactivex.functions.Consumer

internal class SubscribeRetryOnErrorErrorLog(private val tag: String, private val msg: String) : Consumer<Throwable> {
    @Throws(Exception::class)
    override fun accept(throwable: Throwable?) {
        // A CompositeException yields a summary line and one indented line with stack trace per
        // inner exception. Any other throwable, null included, yields exactly one line.
        if (throwable is CompositeException) {
            Log.w(tag, "$msg: error: ${throwable.message}")
            throwable.exceptions.forEach {
                Log.w(tag, "  \\--> $msg: error ${it.message}", it)
            }
        } else {
            Log.w(tag, "$msg: error: $throwable", throwable)
        }
    }
}
