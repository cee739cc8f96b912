/*
 * Asks the lock to switch off its timer, using a message built by the provider that
 * LKCommandMessageManager returns for the current device and user. Building is asynchronous: the
 * provider's callback either stores the bytes in commandData and forwards them, or maps its error
 * to an LKCommand.Error. Any reply whose first four bytes are not "OKOK" counts as an invalid
 * response.
 */
package br.com.alneno.indigo.lklib.commands.implementations

import br.com.alneno.indigo.lklib.commands.LKCommand
import br.com.alneno.indigo.lklib.commands.LKCommandMessageManager
import br.com.alneno.indigo.lklib.commands.LKCommandMessageProvider
import br.com.alneno.indigo.lklib.message.LKMessageBufferParser
import br.com.alneno.indigo.lklib.message.LKMessageSource

class LKCancelTimerCommand(override val listener: Listener) :
    LKCommand() {

    private val cancelTimerListener = listener

    override fun mountMessage(mountMessageCallback: LKCommand.MountMessageCallback) {

        // A null provider means no message can be built for this device and user, and that case is
        // handled below as INVALID_REQUEST.
        val provider = LKCommandMessageManager.getProvider(device, userId)
        if (provider != null) {
            provider.buildDisableTimerMessage(object : LKCommandMessageProvider.Callback {
                override fun onError(error: LKCommandMessageProvider.Error) {
                    mountMessageCallback.onError()

                    // Server failures and refused operations keep their own codes; every other
                    // provider error is reported as INVALID_REQUEST.
                    when (error) {
                        LKCommandMessageProvider.Error.FAILED_SERVER_CONNECTION -> {
                            cancelTimerListener.onError(LKCommand.Error.SERVER_COMM_ERROR)
                        }
                        LKCommandMessageProvider.Error.UNAUTHORIZED_OPERATION -> {
                            cancelTimerListener.onError(LKCommand.Error.UNAUTHORIZED)
                        }
                        else -> {
                            cancelTimerListener.onError(LKCommand.Error.INVALID_REQUEST)
                        }
                    }
                }

                // The waitingMessageId is not used by this command.
                override fun onMounted(message: ByteArray, waitingMessageId: String?) {
                    commandData = message
                    mountMessageCallback.onMounted(message)
                }
            })
        } else {
            mountMessageCallback.onError()
            cancelTimerListener.onError(LKCommand.Error.INVALID_REQUEST)
        }
    }

    override fun treatResponse(response: ByteArray, responseSource: LKMessageSource) {

        val parser = LKMessageBufferParser.newInstance(response)

        val resTag = parser.getByteArray(4)?.let { String(it, Charsets.UTF_8) } ?: "ERRO"

        if (resTag == "OKOK") {
            cancelTimerListener.onSuccess()
        } else {
            cancelTimerListener.onError(LKCommand.Error.INVALID_RESPONSE)
        }
    }

    interface Listener : LKCommand.LKCommandListener {

        fun onSuccess()
    }
}
