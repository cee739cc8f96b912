/*
 * Consumer that logs msg with the error's text at debug level; a null error prints as null.
 */
package com.zalletra.guestassistant.requests

import com.renleren.common.utils.Log
import io.reactivex.functions.Consumer

/** RxJava utility class */
class FetchNotesErrorLogger(private val TAG: String, private val msg: String) : Consumer<Throwable> {
    override fun accept(e: Throwable?) {
        Log.d(TAG, "$msg [Error: $e]")
    }
}
