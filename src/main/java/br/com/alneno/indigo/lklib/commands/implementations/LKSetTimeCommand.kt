/*
 * Sends a set-time command to a lock device and turns its reply into a listener result.
 * mountMessage asks the provider from LKCommandMessageManager to build the message, keeps the
 * returned bytes in commandData and the waiting message id in a field, and hands the bytes to the
 * mount callback. treatResponse reads a four-character status code from a public-source reply. On
 * OKOK the whole reply is Base64-encoded and posted to the signing service together with the
 * device serial and the stored id, so mountMessage must have completed first for that id to be
 * set.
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

class LKSetTimeCommand (override val listener: Listener): LKCommand() {
    /**
     * Set only in onMounted and stays null until then; it is passed unchanged to the signing
     * request in the OKOK branch.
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
        LKCommandMessageManager.getProvider(device, userId).buildSetTimeMessage(object: LKCommandMessageProvider.Callback {
            override fun onError(error: LKCommandMessageProvider.Error) {
                // The mount callback hears of the failure before the listener does. A failed
                // server connection becomes SERVER_COMM_ERROR, an unauthorized operation becomes
                // UNAUTHORIZED, and every other provider error becomes INVALID_REQUEST.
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
                this@LKSetTimeCommand.waitingMessageId = waitingMessageId
                this@LKSetTimeCommand.commandData = message
                mountMessageCallback.onMounted(message)
            }
        })
    }

    override fun treatResponse(response: ByteArray, responseSource: LKMessageSource) {
        when (responseSource) {
            LKMessageSource.PUBLIC -> {
                // Only replies from the public source are parsed; any other source reaches the
                // empty branch below, and the listener gets no call.
                val parser = LKMessageBufferParser.newInstance(response)

                val messageBytes = parser.getByteArray(4)
                // When the parser yields no bytes the code defaults to ERRO, so that case ends in
                // Response.UNKNOWN just like a device-sent ERRO.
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
                        // NO_WRAP keeps the Base64 bytes free of line breaks; they become a String
                        // through UTF-8 when passed to the signing request.
                        val serial = Base64.encode(device.serial, Base64.NO_WRAP)
                        // The whole device response is encoded here.
                        val signature = Base64.encodeToString(response, Base64.NO_WRAP)

                        // The callbacks only log what the server answers, so the listener result
                        // below depends solely on the Boolean this call returns.
                        val signMessageSent = LKSignCommandMessageRest.sendCommandMessage(String(serial, Charsets.UTF_8), signature, waitingMessageId, object :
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
                            // SUCCESS is reported as soon as the request is sent, before any
                            // callback from the signing service can arrive.
                            listener.onResponse(Response.SUCCESS)
                        }

                    }
                    else -> {
                        // Any other four-character code, for example OKAY, is reported as UNKNOWN.
                        listener.onResponse(Response.UNKNOWN)
                    }
                }

            }
            else -> {

            }
        }
    }
}
