/*
 * Completion callback that logs msg with ': completed' under tag at debug level.
 */
package com.zalletra.guestassistant.chat

import com.renleren.common.utils.Log
import io.reactivex.functions.Action

public class OnViewCreatedCompleteLogger(private val tag: String, private val msg: String) : Action {
    override fun run() {
        Log.d(tag, "$msg: completed")
    }
}
