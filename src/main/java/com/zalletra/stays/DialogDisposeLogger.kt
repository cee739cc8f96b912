/*
 * Logs msg with a " [Disposed]" suffix at verbose level under tag whenever run is called.
 */
package com.zalletra.stays

import com.renleren.common.utils.Log

import io.reactivex.functions.Action

internal class DialogDisposeLogger(private val tag: String, private val msg: String) : Action {
    override fun run() {
        Log.v(tag, "$msg [Disposed]")
    }
}
