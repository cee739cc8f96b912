/*
 * Logs msg plus ": completed" at debug level under tag each time run is called.
 */
package com.zalletra.stays

import com.renleren.common.utils.Log

import io.reactivex.functions.Action

internal class CompletionLogger(private val tag: String, private val msg: String) : Action {
    override fun run() {
        Log.d(tag, msg + ": completed")
    }
}
