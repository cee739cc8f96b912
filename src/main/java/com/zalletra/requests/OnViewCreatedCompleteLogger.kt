/*
 * Logs a debug line "msg: completed" under tag when an RxJava completion Action runs.
 */
package com.zalletra.requests

import com.renleren.common.utils.Log
import io.reactivex.functions.Action

class OnViewCreatedCompleteLogger(private val tag: String, private val msg: String) : Action {
    override fun run() {
        Log.d(tag, "$msg: completed")
    }
}
