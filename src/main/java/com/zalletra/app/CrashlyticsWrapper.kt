/*
 * Forwards user email, typed key-value pairs, log lines and exceptions to Crashlytics, but only
 * when logToCrashlytics is true. The same flag both decides at construction whether Fabric is
 * started and guards every later call, so nothing reaches Crashlytics before it is set up.
 */
package com.zalletra.app

import android.content.Context

import com.renleren.common.utils.Log
import com.crashlytics.android.Crashlytics

import io.fabric.sdk.android.Fabric

class CrashlyticsWrapper(context: Context, val logToCrashlytics: Boolean) : Log.RemoteLogger {
    init {
        if (logToCrashlytics) {
            Fabric.with(context, Crashlytics())
        }
    }

    override fun setUserEmail(email: String) {
        if (logToCrashlytics) Crashlytics.setUserEmail(email)
    }

    override fun put(key: String, value: String?) {
        if (logToCrashlytics) Crashlytics.setString(key, value)
    }

    override fun put(key: String, value: Boolean) {
        if (logToCrashlytics) Crashlytics.setBool(key, value)
    }

    override fun put(key: String, value: Double) {
        if (logToCrashlytics) Crashlytics.setDouble(key, value)
    }

    override fun put(key: String, value: Int) {
        if (logToCrashlytics) Crashlytics.setInt(key, value)
    }

    /**
     * Returns true only when the line was forwarded. For example, message "Failed" with a
     * throwable whose message is "timeout" is logged as "Failed - timeout", and the throwable
     * itself is also recorded as an exception.
     */
    override fun log(priority: Int, tag: String, message: String, tr: Throwable?): Boolean {
        val fullMessage = message.plus(tr?.message?.run { " - $this" } ?: "")
        if (logToCrashlytics) {
            Crashlytics.log(priority, tag, fullMessage)
            tr?.apply { Crashlytics.logException(tr) }
            return true
        }

        return false
    }
}
