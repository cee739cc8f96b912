/*
 * RxJava onNext consumer that debug-logs each item after the message, printing a null item as
 * "null".
 */
package com.zalletra.doorlock.integration

import com.renleren.common.utils.Log

import io.reactivex.functions.Consumer

class SubscribeLogsNext(private val tag: String, private val msg: String) : Consumer<Any> {
    override fun accept(t: Any?) {
        Log.d(tag, "$msg: $t")
    }
}
