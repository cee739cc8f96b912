/*
 * Logs a verbose "[Disposed]" line when a trigger stream is disposed.
 */
package com.zalletra.checkinnonius

import com.renleren.common.utils.Log
import io.reactivex.functions.Action

class TriggerDisposedLogAction(private val tag: String, private val msg: String) : Action {
    override fun run() { Log.v(tag, "$msg [Disposed]") }
}
