/*
 * Action that, when run, logs the message followed by ": completed" at debug level under the given
 * tag.
 */
package com.zalletra.guestassistant.chat

import com.renleren.common.utils.Log

import io.reactivex.functions.Action

internal class SubscribeRetryOnErrorCompleteLog(private val tag: String, private val msg: String) : Action {
    @Throws(Exception::class)
    override fun run() {
        Log.d(tag, "$msg: completed")
    }
}
