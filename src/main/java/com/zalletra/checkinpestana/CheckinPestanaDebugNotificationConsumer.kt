/*
 * Consumer that logs each RxJava Notification under one tag and message prefix.
 */
package com.zalletra.checkinpestana

import com.renleren.common.utils.Log
import io.reactivex.Notification
import io.reactivex.functions.Consumer

class CheckinPestanaDebugNotificationConsumer<T>(private val tag: String, private val msg: String) : Consumer<Notification<T>> {
        override fun accept(notification: Notification<T>) {
            // Next values and errors are logged at debug level, completion at verbose level. Any
            // other notification kind throws NotImplementedError.
            when {
                notification.isOnNext -> Log.d(tag, "$msg [Next: ${notification.value}]")
                notification.isOnComplete -> Log.v(tag, "$msg [Completed]")
                notification.isOnError -> Log.d(tag, "$msg [Error: ${notification.error}]")
                else -> throw NotImplementedError()
            }
        }
    }
