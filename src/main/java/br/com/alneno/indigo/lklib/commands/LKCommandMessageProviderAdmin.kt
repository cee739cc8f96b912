/*
 * Builds command messages that are sent to a device. Most commands are assembled locally: a
 * RawMessageBuilder tagged as a user message gets the device's key and roll count, then the
 * command prefix, the user id and any payload are appended in that order before build. Set-time
 * and set-timezone messages are instead requested from a server that signs them, and they arrive
 * asynchronously through LKSignCommandMessageCallback. Results go to the given Callback, and
 * locally built messages pass a null waiting message id.
 */
package br.com.alneno.indigo.lklib.commands

import android.util.Base64
import android.util.Log
import br.com.alneno.indigo.lklib.message.LKMessageSource
import br.com.alneno.indigo.lklib.network.LKClient
import br.com.alneno.indigo.lklib.network.LKSignCommandMessageRest
import br.com.alneno.indigo.lklib.network.entity.LKCommandSignedMessage
import br.com.alneno.indigo.lklib.network.error.LKSignCommandMessageError
import app.errors.LKClientException
import exceptions.MessageException
import message.RawMessageBuilder
import app.network.LkClientProvider
import org.apache.commons.codec.binary.Hex
import retrofit2.Call
import java.util.Arrays

/**
 * Command message provider for admin users.
 *
 */
class LKCommandMessageProviderAdmin : LKCommandMessageProvider() {
    /**
     * CallbackHandler.
     */
    class LKSignCommandMessageCallback(
        val callback: Callback
    ) : LKSignCommandMessageRest.CommunicationCallback {

        /**
         * The server returns the signed message as Base64 without line wrapping, so it is decoded
         * to raw bytes before being passed on together with the server's waiting message id.
         */
        override fun onResult(msg: String, waitingMessageId: String?) {
            Log.d("LKLIB", "Sign Message Response" + Arrays.toString(Base64.decode(msg, Base64.NO_WRAP)))
            callback.onMounted(Base64.decode(msg, Base64.NO_WRAP), waitingMessageId)
        }

        /**
         * A failure to reach the signing server at all is reported as FAILED_SERVER_CONNECTION.
         */
        override fun onConnectionError() {
            val error = Error.FAILED_SERVER_CONNECTION
            Log.d("LKLIB", "Sign Message Error "+error)
            callback.onError(error)
        }

        override fun onResponseError(error: LKSignCommandMessageError) {
            Log.d("LKLIB", "Sign Message Error "+error)
            // Only UNAUTHORIZED_OPERATION keeps its meaning, and every other server error is
            // reported as UNKNOWN, so callers cannot tell those errors apart.
            when (error) {
                LKSignCommandMessageError.UNAUTHORIZED_OPERATION -> callback.onError(Error.UNAUTHORIZED_OPERATION)
                else -> // and any other possible error
                    callback.onError(Error.UNKNOWN)
            }
        }

    }

    /**
     * Shared path for commands whose body is only a prefix followed by the user id. A
     * MessageException raised while building is reported as FAILED_ENCRYPTION.
     */
    fun buildCommandMessage(command: ByteArray, callback: Callback) {
        try {
            val device = this._device
            val key = device?.key
            val roll = device?.rollCount

            // When no device is set, the key and the roll count are both passed to the builder as
            // null.
            val rawBuilder = RawMessageBuilder(LKMessageSource.USER)
            rawBuilder.userKey = key
            rawBuilder.rollCount = roll

            rawBuilder.appendBytes(command)

            val message = rawBuilder.appendInt(this._userId).build()
            callback.onMounted(message, null)
        } catch (e: MessageException) {
            callback.onError(Error.FAILED_ENCRYPTION)
        }
    }

    /*== LKCommandMessageProvider ==*/
    override fun buildUnlockMessage(callback: Callback) {
        val device = _device
        // The device kind picks the layout: a MULTIPLE device gets CUST, then the user id, then
        // the device's command data, while any other kind gets UNLK followed by the user id.
        val multiple = device?.kind == "MULTIPLE"

        val key = device?.key
        val roll = device?.rollCount

        val rawBuilder = RawMessageBuilder(LKMessageSource.USER)
        rawBuilder.userKey = key
        rawBuilder.rollCount = roll

        rawBuilder.appendBytes(if (multiple) customCommand else unlockCommand).appendInt(this._userId)
        if (multiple) {
            val commandData = device?.commandData
            // Command data is optional, and when it is null the MULTIPLE message ends right after
            // the user id.
            if (commandData != null) {
                rawBuilder.appendBytes(commandData)
            }
        }

        // A MessageException from build is reported as FAILED_ENCRYPTION.
        try {
            val message = rawBuilder.build()
            Log.d("LKLIB/MessageFinal", String(Hex.encodeHex(message)))
            callback.onMounted(message, null)
        } catch (e: MessageException) {
            callback.onError(Error.FAILED_ENCRYPTION)
        }

    }


    /**
     * The DFU message is the JDFU prefix followed by the user id, with no payload.
     */
    override fun buildDFUMessage(callback: Callback) {
        try {
            val device = this._device
            val key = device?.key
            val roll = device?.rollCount

            val rawBuilder = RawMessageBuilder(LKMessageSource.USER)
            rawBuilder.userKey = key
            rawBuilder.rollCount = roll

            val message = rawBuilder.appendBytes(dfuCommand).appendInt(this._userId).build()
            callback.onMounted(message, null)
        } catch (e: MessageException) {
            callback.onError(Error.FAILED_ENCRYPTION)
        }
    }

    /**
     * The caller's raw commandData bytes are appended after CUST and the user id, in the same
     * layout as the MULTIPLE unlock.
     */
    override fun buildCustomMessage(command: String, commandData: ByteArray, callback: Callback) {
        try {
            val device = this._device
            val key = device?.key
            val roll = device?.rollCount

            val rawBuilder = RawMessageBuilder(LKMessageSource.USER)
            rawBuilder.userKey = key
            rawBuilder.rollCount = roll

            val commandBuilder = rawBuilder.appendBytes(customCommand).appendInt(this._userId)
            commandBuilder.appendBytes(commandData)
            val message = commandBuilder.build()
            callback.onMounted(message, null)
        } catch (e: MessageException) {
            callback.onError(Error.FAILED_ENCRYPTION)
        }
    }


    override fun buildSetTimeMessage(callback: Callback) {
        // Set-time is signed by the server: the roll count is Base64-encoded into a string and
        // sent with the device id, and the signed bytes arrive later through the enqueued Retrofit
        // callback.
        val encoded = Base64.encode(_device?.rollCount, Base64.NO_WRAP)
        val roll = String(encoded, Charsets.UTF_8)
        val id = _device?.id

        val signCallback = LKSignCommandMessageCallback(callback)
        var done: Boolean
        try {
            val client: LKClient? = LkClientProvider.getClient()
            if (client != null) {
                val call: Call<LKCommandSignedMessage>? = client.signSetTimeMessage(id, roll)
                call?.enqueue(LKSignCommandMessageRest.SignedMessageCallback(signCallback))
            }
            // done becomes true as soon as a client exists, before the asynchronous call finishes.
            // UNKNOWN is therefore reported at once only when there is no client or when getting
            // one throws LKClientException.
            done = client != null
        } catch (e: LKClientException) {
            Log.d("LKLIBNETWORK", e.message ?: "")
            done = false
        }

        if (!done) {
            callback.onError(Error.UNKNOWN)
        }
    }

    /**
     * Follows the same flow as set-time, but calls the server's set-timezone signing request.
     */
    override fun buildSetTimezoneMessage(callback: Callback) {
        val encoded = Base64.encode(_device?.rollCount, Base64.NO_WRAP)
        val roll = String(encoded, Charsets.UTF_8)
        val id = _device?.id

        val signCallback = LKSignCommandMessageCallback(callback)
        var done: Boolean
        try {
            val client: LKClient? = LkClientProvider.getClient()
            if (client != null) {
                val call: Call<LKCommandSignedMessage>? = client.signSetTimezoneMessage(id, roll)
                call?.enqueue(LKSignCommandMessageRest.SignedMessageCallback(signCallback))
            }
            done = client != null
        } catch (e: LKClientException) {
            Log.d("LKLIBNETWORK", e.message ?: "")
            done = false
        }

        if (!done) {
            callback.onError(Error.UNKNOWN)
        }
    }

    /**
     * Check-timer and disable-timer take no arguments, so they reuse the shared
     * prefix-plus-user-id builder.
     */
    override fun buildCheckTimerMessage(callback: Callback) {
        return buildCommandMessage(checkTimerCommand, callback)
    }

    override fun buildDisableTimerMessage(callback: Callback) {
        return buildCommandMessage(disableTimerCommand, callback)
    }

    /**
     * The payload after the SCHE prefix is the user id, then startTime, then duration, each
     * appended with appendInt in that order.
     */
    override fun buildScheduleTimerMessage(
        startTime: Int,
        duration: Int,
        callback: Callback
    ) {
        try {
            val device = _device
            val key = device?.key
            val roll = device?.rollCount

            val rawBuilder = RawMessageBuilder(LKMessageSource.USER)
            rawBuilder.userKey = key
            rawBuilder.rollCount = roll

            val message = rawBuilder.appendBytes(scheduleTimerCommand).appendInt(this._userId)
                .appendInt(startTime).appendInt(duration).build()
            callback.onMounted(message, null)
        } catch (e: MessageException) {
            callback.onError(Error.FAILED_ENCRYPTION)
        }

    }

    /**
     * The command prefixes are four-character ASCII tags encoded once and shared by every message
     * build. They are exposed as public mutable ByteArrays, so changing their contents would
     * change every message built afterward.
     */
    companion object {

        @JvmField
        val unlockCommand = "UNLK".toByteArray(Charsets.UTF_8)

        @JvmField
        val customCommand = "CUST".toByteArray(Charsets.UTF_8)

        @JvmField
        val checkTimerCommand = "SCHR".toByteArray(Charsets.UTF_8)

        @JvmField
        val disableTimerCommand = "SCHC".toByteArray(Charsets.UTF_8)

        @JvmField
        val scheduleTimerCommand = "SCHE".toByteArray(Charsets.UTF_8)

        @JvmField
        val dfuCommand = "JDFU".toByteArray(Charsets.UTF_8)
    }
}
