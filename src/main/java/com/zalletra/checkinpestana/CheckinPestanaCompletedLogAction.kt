/*
 * RxJava Action that writes a debug log line ending in ": completed" under the given tag.
 */
package com.zalletra.checkinpestana

import com.renleren.common.utils.Log
import io.reactivex.functions.Action

class CheckinPestanaCompletedLogAction(private val tag: String, private val msg: String) : Action {
            override fun run() {
                Log.d(tag, "$msg: completed")
            }
        }
