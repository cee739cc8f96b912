/*
 * Logs a verbose "[Disposed]" line when a subscription is disposed.
 */
package com.zalletra.checkinnonius

import com.renleren.common.utils.Log
import io.reactivex.functions.Action

class DisposedLogAction(private val tag: String, private val msg: String) : Action {
    override fun run() { Log.v(tag, "$msg [Disposed]") }
}
