/*
 * Supplies signed command messages for a guest user. Unlock and the three timer commands (check,
 * stop, start schedule) are sent to a remote signing service. Custom, DFU, set-time and
 * set-timezone requests are refused at once with UNAUTHORIZED_OPERATION. Each signing method reads
 * the inherited _device, Base64-encodes its rollCount and queues a request whose reply is routed
 * through LKSignCommandMessageCallback into the caller's Callback. Failures before queuing (no
 * device, no client, no call, or an LKClientException) are reported synchronously as UNKNOWN,
 * while a queued request answers later.
 */
package br.com.alneno.indigo.lklib.commands

import android.util.Base64
import android.util.Log

import br.com.alneno.indigo.lklib.network.LKSignCommandMessageRest
import br.com.alneno.indigo.lklib.network.error.LKSignCommandMessageError

import java.util.Arrays

import app.network.LkClientProvider

import app.errors.LKClientException

class LKCommandMessageProviderGuest : LKCommandMessageProvider() {

    /**
     * Adapts the REST layer's CommunicationCallback to the provider Callback, turning transport
     * and server errors into provider Error values.
     */
    inner class LKSignCommandMessageCallback(@JvmField val callback: LKCommandMessageProvider.Callback) : LKSignCommandMessageRest.CommunicationCallback {

        override fun onConnectionError() {
            val err = LKCommandMessageProvider.Error.FAILED_SERVER_CONNECTION
            Log.d("LKLIB", "Sign Message Error $err")
            callback.onError(err)
        }

        /**
         * Only UNAUTHORIZED_OPERATION keeps its meaning; every other server error type becomes
         * UNKNOWN, so callers cannot tell those apart.
         */
        override fun onResponseError(errorType: LKSignCommandMessageError) {
            Log.d("LKLIB", "Sign Message Error $errorType")
            when (errorType) {
                LKSignCommandMessageError.UNAUTHORIZED_OPERATION -> callback.onError(LKCommandMessageProvider.Error.UNAUTHORIZED_OPERATION)
                else -> callback.onError(LKCommandMessageProvider.Error.UNKNOWN)
            }
        }

        /**
         * The signed message arrives as Base64 text and is handed to onMounted as raw bytes, with
         * null as the second argument and eventCode unused; for example "AQID" becomes the bytes
         * 1, 2, 3.
         */
        override fun onResult(result: String, eventCode: String?) {
            Log.d("LKLIB", "Sign Message Response" + Arrays.toString(Base64.decode(result, Base64.NO_WRAP)))
            callback.onMounted(Base64.decode(result, Base64.NO_WRAP), null)
        }
    }

    override fun buildCheckTimerMessage(callback: LKCommandMessageProvider.Callback) {
        // Stays true unless the request could not be queued; it is checked after the try block so
        // that each failure before queuing yields exactly one UNKNOWN error.
        var result = true
        val device = _device
        // Without a bound device there is no id or roll count to sign against, so the request
        // fails before any network use.
        if (device == null) {
            callback.onError(LKCommandMessageProvider.Error.UNKNOWN)
            return
        }
        // NO_WRAP keeps the Base64 text on one line with no trailing newline; a roll count of
        // bytes 1, 2, 3 becomes "AQID".
        val rollCountBase64 = String(Base64.encode(device.rollCount,
                Base64.NO_WRAP))
        try {
            // If getClient() returns null or the sign call yields null, the elvis branch marks
            // failure; otherwise the request is queued and the result comes back asynchronously.
            LkClientProvider.getClient()?.signScheduleCheckMessage(device.id, rollCountBase64)?.enqueue(LKSignCommandMessageRest.SignedMessageCallback(LKSignCommandMessageCallback(callback))) ?: run { result = false }
        } catch (e: LKClientException) {
            result = false
            Log.d("LKLIBNETWORK", e.message ?: "")
        }

        if (!result) {
            callback.onError(LKCommandMessageProvider.Error.UNKNOWN)
        }
    }

    /**
     * Guests never get custom messages; the refusal is synchronous and does not read the device.
     */
    override fun buildCustomMessage(command: String, commandData: ByteArray, callback: LKCommandMessageProvider.Callback) {
        callback.onError(LKCommandMessageProvider.Error.UNAUTHORIZED_OPERATION)
    }

    override fun buildDFUMessage(callback: LKCommandMessageProvider.Callback) {
        callback.onError(LKCommandMessageProvider.Error.UNAUTHORIZED_OPERATION)
    }

    /**
     * Same flow as buildCheckTimerMessage, but the server is asked to sign a schedule-stop
     * message.
     */
    override fun buildDisableTimerMessage(callback: LKCommandMessageProvider.Callback) {
        var result = true
        val device = _device
        if (device == null) {
            callback.onError(LKCommandMessageProvider.Error.UNKNOWN)
            return
        }
        val rollCountBase64 = String(Base64.encode(device.rollCount,
                Base64.NO_WRAP))
        try {
            LkClientProvider.getClient()?.signScheduleStopMessage(device.id, rollCountBase64)?.enqueue(LKSignCommandMessageRest.SignedMessageCallback(LKSignCommandMessageCallback(callback))) ?: run { result = false }
        } catch (e: LKClientException) {
            result = false
            Log.d("LKLIBNETWORK", e.message ?: "")
        }

        if (!result) {
            callback.onError(LKCommandMessageProvider.Error.UNKNOWN)
        }
    }

    /**
     * startTime and duration go to the signing request unchanged; no range check happens here.
     */
    override fun buildScheduleTimerMessage(startTime: Int, duration: Int, callback: LKCommandMessageProvider.Callback) {
        var result = true
        val device = _device
        if (device == null) {
            callback.onError(LKCommandMessageProvider.Error.UNKNOWN)
            return
        }
        val rollCountBase64 = String(Base64.encode(device.rollCount,
                Base64.NO_WRAP))
        try {
            LkClientProvider.getClient()?.signScheduleStartMessage(startTime, duration, device.id, rollCountBase64)?.enqueue(LKSignCommandMessageRest.SignedMessageCallback(LKSignCommandMessageCallback(callback))) ?: run { result = false }
        } catch (e: LKClientException) {
            result = false
            Log.d("LKLIBNETWORK", e.message ?: "")
        }

        if (!result) {
            callback.onError(LKCommandMessageProvider.Error.UNKNOWN)
        }
    }

    /**
     * Setting the time is refused for guests, like custom and DFU messages.
     */
    override fun buildSetTimeMessage(callback: LKCommandMessageProvider.Callback) {
        callback.onError(LKCommandMessageProvider.Error.UNAUTHORIZED_OPERATION)
    }

    override fun buildSetTimezoneMessage(callback: LKCommandMessageProvider.Callback) {
        callback.onError(LKCommandMessageProvider.Error.UNAUTHORIZED_OPERATION)
    }

    override fun buildUnlockMessage(callback: LKCommandMessageProvider.Callback) {
        var result = true
        val device = _device
        if (device == null) {
            callback.onError(LKCommandMessageProvider.Error.UNKNOWN)
            return
        }
        val rollCountBase64 = String(Base64.encode(device.rollCount,
                Base64.NO_WRAP))

        try {
            Log.d("LKLIB/NETWORK", "Device ID: " + device.id + "RollCount Base64: " + rollCountBase64)
            // Same null and exception handling as the timer methods; only the signing endpoint
            // differs.
            LkClientProvider.getClient()?.signUnlockMessage(device.id, rollCountBase64)?.enqueue(LKSignCommandMessageRest.SignedMessageCallback(LKSignCommandMessageCallback(callback))) ?: run { result = false }
        } catch (e: LKClientException) {
            result = false
            Log.d("LKLIBNETWORK", e.message ?: "")
        }

        if (!result) {
            callback.onError(LKCommandMessageProvider.Error.UNKNOWN)
        }
    }
}
