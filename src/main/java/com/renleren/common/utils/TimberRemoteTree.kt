package com.renleren.common.utils

import com.renleren.common.CFApp
import com.google.gson.Gson
import org.threeten.bp.OffsetDateTime
import org.threeten.bp.format.DateTimeFormatter
import timber.log.Timber
import java.io.File

/**
 * The Timber tree planted while remote logging is on. Each entry becomes a [TimberRemoteLog]
 * (text priority, tag, message, stack trace and ISO time) and is appended as one JSON line to this
 * device's remote log file, `remote_logs/<deviceId>.log` under the app's files, from where it is
 * uploaded with the device details.
 */
class TimberRemoteTree(private val deviceDetails: DeviceDetails) : Timber.Tree() {

    private val gson = Gson()

    val file: File get() = File(File(CFApp.storedContext.filesDir, "remote_logs"), "${deviceDetails.deviceId}.log")

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        val entry = TimberRemoteLog(
            priority = priorityName(priority),
            tag = tag,
            message = message,
            throwable = t?.let { android.util.Log.getStackTraceString(it) },
            time = OffsetDateTime.now().format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)
        )
        synchronized(this) {
            val f = file
            f.parentFile?.mkdirs()
            f.appendText(gson.toJson(entry) + "\n")
        }
    }

    private fun priorityName(priority: Int) = when (priority) {
        android.util.Log.VERBOSE -> "VERBOSE"
        android.util.Log.DEBUG -> "DEBUG"
        android.util.Log.INFO -> "INFO"
        android.util.Log.WARN -> "WARN"
        android.util.Log.ERROR -> "ERROR"
        android.util.Log.ASSERT -> "ASSERT"
        else -> priority.toString()
    }
}
