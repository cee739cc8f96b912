/*
 * Action that logs msg plus [Disposed] at verbose level each time it runs.
 */
package com.zalletra.guestassistant.requests

import com.renleren.common.utils.Log
import io.reactivex.functions.Action

/** RxJava utility class */
class FetchRequestDisposeLogger(private val TAG: String, private val msg: String) : Action {
    override fun run() {
        Log.v(TAG, "$msg [Disposed]")
    }
}
