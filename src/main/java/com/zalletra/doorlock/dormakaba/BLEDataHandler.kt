package com.zalletra.doorlock.dormakaba

import android.content.Context

/**
 * Reads the LC message a lock sends back over BLE after the phone presented its key. The first
 * byte is the lock's answer: ACCESS_GRANTED, or any other value for a refusal.
 */
class BLEDataHandler(private val data: ByteArray?) {

    companion object {
        const val ACCESS_GRANTED: Byte = 0x01
    }

    /** An empty or missing message grants nothing. */
    val isAccessGranted: Boolean
        get() = data != null && data.isNotEmpty() && data[0] == ACCESS_GRANTED

    /** The raw message as hex bytes, e.g. "01 00". Null without a message. */
    val messageString: String?
        get() = data?.joinToString(" ") { String.format("%02X", it) }

    fun getInterpretedMessageString(context: Context): String = when {
        data == null || data.isEmpty() -> "No message from the lock"
        isAccessGranted -> "Access granted"
        else -> "Access denied (code ${String.format("%02X", data[0])})"
    }
}
