/*
 * Sends a set-timezone command to a lock device and maps its reply to a listener result. The
 * provider from LKCommandMessageManager builds the message; onMounted stores the bytes in
 * commandData and keeps the waiting message id for the reply step. treatResponse handles only
 * public-source replies and reads a four-character status code from them. On OKOK the serial and
 * the full reply are Base64-encoded and sent to the signing service with that id, so mounting has
 * to finish before the reply is treated.
 */
package br.com.alneno.indigo.lklib.commands.implementations

import android.util.Base64
import android.util.Log
import br.com.alneno.indigo.lklib.commands.LKCommand
import br.com.alneno.indigo.lklib.commands.LKCommandMessageManager
import br.com.alneno.indigo.lklib.commands.LKCommandMessageProvider
import br.com.alneno.indigo.lklib.message.LKMessageBufferParser
import br.com.alneno.indigo.lklib.message.LKMessageSource
import br.com.alneno.indigo.lklib.network.LKSignCommandMessageRest
import br.com.alneno.indigo.lklib.network.error.LKSignCommandMessageError

class LKSetTimezoneCommand(override val listener: Listener) : LKCommand() {
    /**
     * Null until the provider mounts the message; it is then reused as-is in the signing request.
     */
    private var waitingMessageId: String? = null

    interface Listener: LKCommandListener {
        fun onResponse(response: Response)
    }

    enum class Response {
        SUCCESS,
        WRONG_SIZE,
        UNAUTHORIZED,
        ERROR_SIGNATURE,
        ERROR_CHECKSUM,
        UNKNOWN
    }

    override fun mountMessage(mountMessageCallback: MountMessageCallback) {
        LKCommandMessageManager.getProvider(device, userId).buildSetTimezoneMessage(object: LKCommandMessageProvider.Callback {
            override fun onError(error: LKCommandMessageProvider.Error) {
                // The mount callback is failed first; then a failed server connection maps to
                // SERVER_COMM_ERROR, an unauthorized operation to UNAUTHORIZED, and anything else
                // to INVALID_REQUEST.
                mountMessageCallback.onError()
                when (error) {
                    LKCommandMessageProvider.Error.FAILED_SERVER_CONNECTION -> {
                        listener.onError(LKCommand.Error.SERVER_COMM_ERROR)
                    }
                    LKCommandMessageProvider.Error.UNAUTHORIZED_OPERATION -> {
                        listener.onError(LKCommand.Error.UNAUTHORIZED)
                    }
                    else -> {
                        listener.onError(LKCommand.Error.INVALID_REQUEST)
                    }
                }
            }

            override fun onMounted(message: ByteArray, waitingMessageId: String?) {
                this@LKSetTimezoneCommand.waitingMessageId = waitingMessageId
                this@LKSetTimezoneCommand.commandData = message
                mountMessageCallback.onMounted(message)
            }
        })
    }

    override fun treatResponse(response: ByteArray, responseSource: LKMessageSource) {
        when (responseSource) {
            LKMessageSource.PUBLIC -> {
                // Replies from other sources fall through to the empty else branch and produce no
                // listener call.
                val parser = LKMessageBufferParser.newInstance(response)

                val messageBytes = parser.getByteArray(4)
                // A missing four-byte code falls back to ERRO and is reported as UNKNOWN.
                val responseStr = messageBytes?.let { String(it, Charsets.UTF_8) } ?: "ERRO"

                when (responseStr) {
                    "ECKS" -> {
                        listener.onResponse(Response.ERROR_CHECKSUM)
                    }
                    "EMSS" -> {
                        listener.onResponse(Response.WRONG_SIZE)
                    }
                    "EPER" -> {
                        listener.onResponse(Response.UNAUTHORIZED)
                    }
                    "ERRO" -> {
                        listener.onResponse(Response.UNKNOWN)
                    }
                    "ESIG" -> {
                        listener.onResponse(Response.ERROR_SIGNATURE)
                    }
                    "OKOK" -> {
                        // The serial is encoded straight into a String without line breaks.
                        val serial = Base64.encodeToString(device.serial, Base64.NO_WRAP)
                        // The signature sent is the entire device reply, not just the bytes after
                        // the status code.
                        val signature = Base64.encodeToString(response, Base64.NO_WRAP)

                        // The callbacks only log; the result given to the listener comes from
                        // whether this call reports the request as sent.
                        val signMessageSent = LKSignCommandMessageRest.sendCommandMessage(serial, signature, waitingMessageId, object :
                            LKSignCommandMessageRest.CommunicationCallback {
                            override fun onResult(message: String, waitingResponseId: String?) {
                                Log.d("LKLIB", "Send Device Message Response: $message")
                            }

                            override fun onResponseError(error: LKSignCommandMessageError) {
                                Log.d("LKLIB", "Sign Message Error $error")
                            }

                            override fun onConnectionError() {
                                Log.d("LKLIB", "Connection Error when sending Device Message Response Error")
                            }

                        })

                        if (!signMessageSent) {
                            listener.onError(LKCommand.Error.SERVER_COMM_ERROR)
                        } else {
                            // SUCCESS means the request went out; the signing service's answer is
                            // not awaited.
                            listener.onResponse(Response.SUCCESS)
                        }

                    }
                    else -> {
                        listener.onResponse(Response.UNKNOWN)
                    }
                }

            }
            else -> {

            }
        }
    }
}
