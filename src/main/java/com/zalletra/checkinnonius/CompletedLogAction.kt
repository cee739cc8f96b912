/*
 * Logs a debug line, the message plus ": completed", when a stream completes.
 */
package com.zalletra.checkinnonius

import com.renleren.common.utils.Log
import io.reactivex.functions.Action

class CompletedLogAction(private val tag: String, private val msg: String) : Action {
    override fun run() { Log.d(tag, "$msg: completed") }
}
