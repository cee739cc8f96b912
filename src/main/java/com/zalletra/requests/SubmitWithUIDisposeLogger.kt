/*
 * Logs a verbose "msg [Disposed]" line under tag when the Action runs on disposal.
 */
package com.zalletra.requests

import com.renleren.common.utils.Log
import io.reactivex.functions.Action

class SubmitWithUIDisposeLogger(private val tag: String, private val msg: String): Action {
    override fun run() {
        Log.v(tag, "$msg [Disposed]")
    }
}
