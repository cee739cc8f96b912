/*
 * Logs each emitted value at debug level as "msg: value", printing null as "null".
 */
package com.zalletra.requests

import com.renleren.common.utils.Log
import io.reactivex.functions.Consumer

class GPUserSectionValueLogger(private val tag: String, private val msg: String): Consumer<Any?> {
    override fun accept(t: Any?) {
        Log.d(tag, "$msg: $t")
    }
}
