/*
 * Consumer of RxJava Notifications that logs each signal under the given tag. Next values and
 * errors go at debug level, and completion goes at verbose level.
 */
package com.zalletra.guestassistant.chat

import com.renleren.common.utils.Log

import io.reactivex.Notification
import io.reactivex.functions.Consumer

internal class DebugLogNotificationLog<T : Any>(private val tag: String, private val msg: String) : Consumer<Notification<T>> {
    @Throws(Exception::class)
    override fun accept(notification: Notification<T>) {
        // An RxJava Notification is always a next, an error or a completion, so one of the first
        // three branches matches.
        when {
            notification.isOnNext -> Log.d(tag, "$msg [Next: ${notification.value}]")
            notification.isOnError -> Log.d(tag, "$msg [Error: ${notification.error}]")
            notification.isOnComplete -> Log.v(tag, "$msg [Completed]")
            else -> TODO()
        }
    }
}
