/*
 * Starts a log sync. mountMessage sends a public-source message that holds only the command tag.
 * The lock's reply is either a four-byte tag that ends the sync or data to forward. Forwarded data
 * goes to the signing server Base64-encoded together with the device serial, and onResult hands
 * the server's answer to an LKLogContinuationCommand that keeps the exchange going. onResponse
 * reports one of three outcomes: no logs, server failure or unknown.
 */
package br.com.alneno.indigo.lklib.commands.implementations

import android.util.Base64
import br.com.alneno.indigo.lklib.commands.LKCommand
import br.com.alneno.indigo.lklib.commands.LKCommandRunner
import br.com.alneno.indigo.lklib.message.LKMessageBufferParser
import br.com.alneno.indigo.lklib.message.LKMessageSource
import br.com.alneno.indigo.lklib.network.LKSignCommandMessageRest
import br.com.alneno.indigo.lklib.network.error.LKSignCommandMessageError
import exceptions.MessageException
import message.RawMessageBuilder

class LKLogRequestCommand(override val listener: Listener) : LKCommand(), LKSignCommandMessageRest.CommunicationCallback {

    enum class Response {
        failedToCommunicateWithServer,
        noLogsAvailableToSync,
        unknown
    }

    interface Listener : LKCommandListener {
        fun onResponse(response: Response)
    }

    override fun mountMessage(mountMessageCallback: MountMessageCallback) {
        try {
            commandData = RawMessageBuilder(LKMessageSource.PUBLIC)
                    .appendBytes(commandTag)
                    .build()
            mountMessageCallback.onMounted(commandData)
        } catch (messageException: MessageException) {
            // Unlike the other commands, a build failure here reaches only the mount callback; the
            // listener is not told.
            mountMessageCallback.onError()
        }
    }

    override fun treatResponse(response: ByteArray, responseSource: LKMessageSource) {

        // Responses shorter than the tag are reported as unknown.
        if (response.size < 4) {
            listener.onResponse(Response.unknown)
            return
        }

        val bufferParser = LKMessageBufferParser.newInstance(response)

        val responseTagByteArray = bufferParser.getByteArray(4)
        // The length check above ensures four bytes exist; if the read still gives null, "ECMD" is
        // used, which leads to unknown.
        val responseTag = String(responseTagByteArray ?: "ECMD".toByteArray(), Charsets.UTF_8)

        when (responseTag) {
            "ENOL" -> {
                listener.onResponse(Response.noLogsAvailableToSync)
                return
            }
            "ECMD" -> {
                listener.onResponse(Response.unknown)
                return
            }
            "ERRO" -> {
                listener.onResponse(Response.unknown)
                return
            }
            else -> {
                // Both the serial and the whole raw reply, tag included, are sent as Base64
                // without line breaks.
                val serialNumber = Base64.encodeToString(device.serial, Base64.NO_WRAP)
                val base64Cmd = Base64.encodeToString(response, Base64.NO_WRAP)

                if (!LKSignCommandMessageRest.sendCommandMessage(serialNumber, base64Cmd, null, this)) {
                    onConnectionError()
                }
            }
        }
    }

    override fun onConnectionError() {
        listener.onResponse(Response.failedToCommunicateWithServer)
    }

    override fun onResponseError(error: LKSignCommandMessageError) {
        listener.onResponse(Response.failedToCommunicateWithServer)
    }

    override fun onResult(message: String, waitingResponseId: String?) {
        // The continuation shares this listener, so every later step reports through the same
        // callback.
        val command = LKLogContinuationCommand(listener, message)
        command.userId = userId
        command.device = device
        LKCommandRunner.instance.enqueue(command);
    }

    companion object {
        private val commandTag = "LOGR".toByteArray()
    }
}
