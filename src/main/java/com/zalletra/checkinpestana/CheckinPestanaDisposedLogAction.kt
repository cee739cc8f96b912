/*
 * RxJava Action that writes a verbose log line ending in " [Disposed]" under the given tag.
 */
package com.zalletra.checkinpestana

import com.renleren.common.utils.Log
import io.reactivex.functions.Action

class CheckinPestanaDisposedLogAction(private val tag: String, private val msg: String) : Action {
        override fun run() {
            Log.v(tag, "$msg [Disposed]")
        }
    }
