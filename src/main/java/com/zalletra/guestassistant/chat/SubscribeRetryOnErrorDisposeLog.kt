/*
 * Action that, each time it runs, writes the message followed by [Disposed] to the verbose log
 * under the given tag.
 */
package com.zalletra.guestassistant.chat

import com.renleren.common.utils.Log

import io.reactivex.functions.Action

internal class SubscribeRetryOnErrorDisposeLog(private val tag: String, private val msg: String) : Action {
    @Throws(Exception::class)
    override fun run() {
        Log.v(tag, "$msg [Disposed]")
    }
}
