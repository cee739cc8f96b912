/*
 * An RxJava Action that logs a debug line, prefixed with the given message, marking completion.
 */
package com.zalletra.checkinnonius

import com.renleren.common.utils.Log
import io.reactivex.functions.Action

private class CompletionLogger(
    private val TAG: String,
    private val msg: String,
) : Action {
    override fun run() {
        Log.d(TAG, "${msg}: completed")
    }
}
