/*
 * Consumer that logs msg and the received value's string form at debug level for every value it
 * gets.
 */
package com.zalletra.guestassistant.requests

import com.renleren.common.utils.Log
import io.reactivex.functions.Consumer

/** RxJava utility class */
class FetchNotesFirstTimeSuccessLogger(private val TAG: String, private val msg: String) : Consumer<Any> {
    override fun accept(value: Any) {
        Log.d(TAG, "$msg [Success: $value]")
    }
}
