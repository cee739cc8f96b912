/*
 * Carries one step of a log sync between the lock and the signing server. The constructor decodes
 * a Base64 message supplied by the server, and mountMessage sends those bytes to the lock as they
 * are, with no tag added. A lock reply other than ENOL, ECMD or ERRO is Base64-encoded with the
 * device serial and sent to the server. In onResult the server's answer becomes another
 * continuation command on the shared runner, so the exchange goes on step by step until a reply
 * carries an end tag or the server call fails.
 */
package br.com.alneno.indigo.lklib.commands.implementations

import android.util.Base64
import br.com.alneno.indigo.lklib.commands.LKCommand
import br.com.alneno.indigo.lklib.commands.LKCommandRunner
import br.com.alneno.indigo.lklib.message.LKMessageBufferParser
import br.com.alneno.indigo.lklib.message.LKMessageSource
import br.com.alneno.indigo.lklib.network.LKSignCommandMessageRest
import br.com.alneno.indigo.lklib.network.error.LKSignCommandMessageError

class LKLogContinuationCommand(override val listener: LKLogRequestCommand.Listener, encodedMessage: String) : LKCommand(), LKSignCommandMessageRest.CommunicationCallback {
    /**
     * Null when Base64 decoding failed; in that case the listener has already been told unknown
     * from the constructor.
     */
    private var decodedMessage : ByteArray?;

    init {
        decodedMessage = try {
            Base64.decode(encodedMessage, Base64.DEFAULT);
        } catch (e: Exception) {
            listener.onResponse(LKLogRequestCommand.Response.unknown)
            null
        }
    }

    override fun mountMessage(mountMessageCallback: MountMessageCallback) {
        commandData = decodedMessage ?: ByteArray(0);
        mountMessageCallback.onMounted(decodedMessage)
    }

    override fun treatResponse(response: ByteArray, responseSource: LKMessageSource) {

        // Responses shorter than the tag are reported as unknown.
        if (response.size < 4) {
            listener.onResponse(LKLogRequestCommand.Response.unknown)
            return
        }

        val bufferParser = LKMessageBufferParser.newInstance(response)

        val responseTagByteArray = bufferParser.getByteArray(4)
        val responseTag = String(responseTagByteArray ?: "ECMD".toByteArray(), Charsets.UTF_8)

        when (responseTag) {
            "ENOL" -> {
                listener.onResponse(LKLogRequestCommand.Response.noLogsAvailableToSync)
                return
            }
            "ECMD" -> {
                listener.onResponse(LKLogRequestCommand.Response.unknown)
                return
            }
            "ERRO" -> {
                listener.onResponse(LKLogRequestCommand.Response.unknown)
                return
            }
            else -> {
                val serialNumber = Base64.encodeToString(device.serial, Base64.NO_WRAP)
                val base64Cmd = Base64.encodeToString(response, Base64.NO_WRAP)

                // A false return means the request was not sent, and it is reported the same way
                // as a connection failure.
                if (!LKSignCommandMessageRest.sendCommandMessage(serialNumber, base64Cmd, null, this)) {
                    onConnectionError()
                }
            }
        }
    }

    override fun onConnectionError() {
       listener.onResponse(LKLogRequestCommand.Response.failedToCommunicateWithServer)
    }

    override fun onResponseError(error: LKSignCommandMessageError) {
        listener.onResponse(LKLogRequestCommand.Response.failedToCommunicateWithServer)
    }

    override fun onResult(message: String, waitingResponseId: String?) {
        val command = LKLogContinuationCommand(listener, message)
        // The device has to be copied before the next command runs, because its treatResponse
        // reads device.serial.
        command.device = device
        command.userId = userId
        LKCommandRunner.instance.enqueue(command);
    }
}
