/*
 * Sends an arbitrary named command with a payload, taken from an LKDeviceCommand, through the
 * provider that LKCommandMessageManager supplies for the current device and user. The provider
 * builds the message asynchronously. On success the bytes become commandData and go to the mount
 * callback; on failure its error is translated into an LKCommand.Error. Both "OKOK" and "OKAO"
 * replies count as success, and any other tag as an invalid response.
 */
package br.com.alneno.indigo.lklib.commands.implementations

import br.com.alneno.indigo.lklib.commands.LKCommand
import br.com.alneno.indigo.lklib.commands.LKCommandMessageManager
import br.com.alneno.indigo.lklib.commands.LKCommandMessageProvider
import br.com.alneno.indigo.lklib.entity.LKDeviceCommand
import br.com.alneno.indigo.lklib.message.LKMessageBufferParser
import br.com.alneno.indigo.lklib.message.LKMessageSource

class LKGeneralCommand(
        _command: LKDeviceCommand,
        override val listener: Listener)
    : LKCommand() {

    private val deviceCommand = _command
    private val generalCommandListener = listener

    override fun mountMessage(mountMessageCallback: MountMessageCallback) {

        val provider = LKCommandMessageManager.getProvider(device, userId)
        if (provider != null) {
            // The command name and the payload bytes are passed as they are; this class does not
            // check either.
            provider.buildCustomMessage(deviceCommand.name, deviceCommand.payload.toByteArray(), object : LKCommandMessageProvider.Callback {
                override fun onError(error: LKCommandMessageProvider.Error) {
                    mountMessageCallback.onError()

                    // FAILED_SERVER_CONNECTION and UNAUTHORIZED_OPERATION map to their own errors
                    // and all others to INVALID_REQUEST, always after the mount callback's
                    // onError.
                    when (error) {
                        LKCommandMessageProvider.Error.FAILED_SERVER_CONNECTION -> {
                            generalCommandListener.onError(LKCommand.Error.SERVER_COMM_ERROR)
                        }
                        LKCommandMessageProvider.Error.UNAUTHORIZED_OPERATION -> {
                            generalCommandListener.onError(LKCommand.Error.UNAUTHORIZED)
                        }
                        else -> {
                            generalCommandListener.onError(LKCommand.Error.INVALID_REQUEST)
                        }
                    }
                }

                override fun onMounted(message: ByteArray, waitingMessageId: String?) {
                    commandData = message
                    mountMessageCallback.onMounted(message)
                }
            })
        } else {
            // With no provider the request fails immediately, and no provider method is called at
            // all.
            mountMessageCallback.onError()
            generalCommandListener.onError(LKCommand.Error.INVALID_REQUEST)
        }
    }

    override fun treatResponse(response: ByteArray, responseSource: LKMessageSource) {
        val parser = LKMessageBufferParser.newInstance(response)

        val resTag = parser.getByteArray(4)?.let { String(it, Charsets.UTF_8) } ?: "ERRO"

        if (resTag == "OKOK" || resTag == "OKAO") {
            generalCommandListener.onSuccess()
        } else {
            generalCommandListener.onError(LKCommand.Error.INVALID_RESPONSE)
        }
    }

    interface Listener : LKCommandListener {

        fun onSuccess()
    }
}
