package com.renleren.common.utils

/**
 * The app's logging facade. Console output goes to android.util.Log only while console logging is
 * on. Remote output goes to the Timber remote logger (while one is set) and to the
 * [remoteLogger]: `r` always goes remote, warnings, errors and wtf go remote too, the rest only
 * to the console.
 */
object Log {

    const val VERBOSE = android.util.Log.VERBOSE
    const val DEBUG = android.util.Log.DEBUG
    const val INFO = android.util.Log.INFO
    const val WARN = android.util.Log.WARN
    const val ERROR = android.util.Log.ERROR
    const val ASSERT = android.util.Log.ASSERT

    private const val DEFAULT_TAG = "Log"

    /** A crash/analytics reporter that receives remote entries and keys. */
    interface RemoteLogger {
        fun setUserEmail(email: String)
        fun put(key: String, value: String?)
        fun put(key: String, value: Boolean)
        fun put(key: String, value: Double)
        fun put(key: String, value: Int)
        /** Returns true when the entry was recorded. */
        fun log(priority: Int, tag: String, message: String, tr: Throwable?): Boolean
    }

    @Volatile private var consoleLogging = false
    @Volatile private var timberWrapper: TimberWrapper? = null

    @JvmStatic @Volatile var remoteLogger: RemoteLogger? = null

    @JvmStatic fun isConsoleLogging(): Boolean = consoleLogging
    @JvmStatic fun setConsoleLogging(enabled: Boolean) { consoleLogging = enabled }

    @JvmStatic fun isTimberRemoteLogging(): Boolean = timberWrapper != null

    /** Starts sending remote entries through Timber for this device (replacing a previous one). */
    @JvmStatic fun setTimberRemoteLogger(deviceDetails: DeviceDetails) {
        synchronized(this) {
            timberWrapper?.destroy()
            timberWrapper = TimberWrapper(deviceDetails)
        }
    }

    @JvmStatic fun removeTimberRemoteLogger() {
        synchronized(this) {
            timberWrapper?.destroy()
            timberWrapper = null
        }
    }

    /** Turns Timber remote logging off when it is on and on when it is off; returns the new state. */
    @JvmStatic fun switchTimberRemoteLogging(deviceDetails: DeviceDetails): Boolean {
        synchronized(this) {
            return if (timberWrapper != null) {
                removeTimberRemoteLogger(); false
            } else {
                setTimberRemoteLogger(deviceDetails); true
            }
        }
    }

    @JvmStatic fun v(): Int = v(caller(), null)
    @JvmStatic fun v(msg: String?): Int = v(caller(), msg)
    @JvmStatic fun v(tag: String, msg: String?): Int = log(VERBOSE, tag, msg, null, false)
    @JvmStatic fun v(tag: String, msg: String?, tr: Throwable?): Int = log(VERBOSE, tag, msg, tr, false)
    @JvmStatic fun v(tag: String, tr: Throwable): Int = log(VERBOSE, tag, null, tr, false)

    @JvmStatic fun d(): Int = d(caller(), null)
    @JvmStatic fun d(msg: String?): Int = d(caller(), msg)
    @JvmStatic fun d(tag: String, msg: String?): Int = log(DEBUG, tag, msg, null, false)
    @JvmStatic fun d(tag: String, msg: String?, tr: Throwable?): Int = log(DEBUG, tag, msg, tr, false)
    @JvmStatic fun d(tag: String, tr: Throwable): Int = log(DEBUG, tag, null, tr, false)
    /** [format] filled with [args] as String.format does. */
    @JvmStatic fun d(tag: String, format: String, vararg args: Any?): Int = log(DEBUG, tag, if (args.isEmpty()) format else format.format(*args), null, false)

    @JvmStatic fun i(): Int = i(caller(), null)
    @JvmStatic fun i(msg: String?): Int = i(caller(), msg)
    @JvmStatic fun i(tag: String, msg: String?): Int = log(INFO, tag, msg, null, false)
    @JvmStatic fun i(tag: String, msg: String?, tr: Throwable?): Int = log(INFO, tag, msg, tr, false)
    @JvmStatic fun i(tag: String, tr: Throwable): Int = log(INFO, tag, null, tr, false)
    /** [format] filled with [args] as String.format does. */
    @JvmStatic fun i(tag: String, format: String, vararg args: Any?): Int = log(INFO, tag, if (args.isEmpty()) format else format.format(*args), null, false)

    @JvmStatic fun w(): Int = w(caller(), null)
    @JvmStatic fun w(msg: String?): Int = w(caller(), msg)
    @JvmStatic fun w(tag: String, msg: String?): Int = log(WARN, tag, msg, null, true)
    @JvmStatic fun w(tag: String, msg: String?, tr: Throwable?): Int = log(WARN, tag, msg, tr, true)
    @JvmStatic fun w(tag: String, tr: Throwable): Int = log(WARN, tag, null, tr, true)

    @JvmStatic fun e(): Int = e(caller(), null)
    @JvmStatic fun e(msg: String?): Int = e(caller(), msg)
    @JvmStatic fun e(tag: String, msg: String?): Int = log(ERROR, tag, msg, null, true)
    @JvmStatic fun e(tag: String, msg: String?, tr: Throwable?): Int = log(ERROR, tag, msg, tr, true)
    @JvmStatic fun e(tag: String, tr: Throwable): Int = log(ERROR, tag, null, tr, true)

    @JvmStatic fun wtf(msg: String?): Int = wtf(caller(), msg)
    @JvmStatic fun wtf(tag: String, msg: String?): Int = log(ASSERT, tag, msg, null, true)
    @JvmStatic fun wtf(tag: String, msg: String?, tr: Throwable?): Int = log(ASSERT, tag, msg, tr, true)
    @JvmStatic fun wtf(tag: String, tr: Throwable): Int = log(ASSERT, tag, null, tr, true)

    /** Remote log: always sent to the remote loggers, and to the console when it is on. */
    @JvmStatic fun r(msg: String?): Int = r(caller(), msg)
    @JvmStatic fun r(tag: String, msg: String?): Int = log(INFO, tag, msg, null, true)
    @JvmStatic fun r(tag: String, msg: String?, tr: Throwable?): Int = log(INFO, tag, msg, tr, true)

    /** Stores a key for crash reports and logs it. */
    @JvmStatic fun put(tag: String, key: String, value: String?) {
        d(tag, "$key = $value")
        remoteLogger?.put(key, value)
    }

    @JvmStatic fun put(key: String, value: String?) { put(DEFAULT_TAG, key, value) }

    /**
     * Returns the number of destinations the entry went to (console, Timber remote, remote
     * logger), 0 when it went nowhere.
     */
    @JvmStatic
    fun log(priority: Int, tag: String, msg: String?, tr: Throwable?, remote: Boolean): Int {
        var sent = 0
        val message = msg ?: tr?.message ?: ""
        if (consoleLogging) {
            val text = if (tr != null) message + '\n' + android.util.Log.getStackTraceString(tr) else message
            android.util.Log.println(if (priority == ASSERT) ERROR else priority, tag, text)
            sent++
        }
        if (remote) {
            timberWrapper?.let { it.log(if (priority == ASSERT) ERROR else priority, tag, message, tr); sent++ }
            remoteLogger?.let { if (it.log(priority, tag, message, tr)) sent++ }
        }
        return sent
    }

    /** The simple name of the class that called into Log, used when no tag is given. */
    private fun caller(): String {
        val trace = Throwable().stackTrace
        val frame = trace.firstOrNull { it.className != Log::class.java.name } ?: return DEFAULT_TAG
        return frame.className.substringAfterLast('.').substringBefore('$')
    }
}
