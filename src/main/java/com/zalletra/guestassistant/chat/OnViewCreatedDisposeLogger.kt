/*
 * Disposal callback that logs msg with ' [Disposed]' under tag at verbose level.
 */
package com.zalletra.guestassistant.chat

import com.renleren.common.utils.Log
import io.reactivex.functions.Action

public class OnViewCreatedDisposeLogger(private val tag: String, private val msg: String) : Action {
    override fun run() {
        Log.v(tag, "$msg [Disposed]")
    }
}
