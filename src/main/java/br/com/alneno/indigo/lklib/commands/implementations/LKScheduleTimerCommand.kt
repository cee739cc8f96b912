/*
 * Schedules a device timer by having a message provider build the request, then checks the
 * device's four-byte reply. mountMessage looks up a provider for the inherited device and userId
 * and asks it for a message built from startTime and duration. The provider's callback either
 * stores the message in commandData and forwards it, or maps the provider error onto this
 * command's Error for both the mount callback and the listener. treatResponse reports onSuccess
 * only for "OKOK".
 */
package br.com.alneno.indigo.lklib.commands.implementations

import br.com.alneno.indigo.lklib.commands.LKCommand
import br.com.alneno.indigo.lklib.commands.LKCommandMessageManager
import br.com.alneno.indigo.lklib.commands.LKCommandMessageProvider
import br.com.alneno.indigo.lklib.message.LKMessageBufferParser
import br.com.alneno.indigo.lklib.message.LKMessageSource

/**
 * Command to schedule a device timer
 */
class LKScheduleTimerCommand(private val startTime: Int, private val duration: Int, override val listener: Listener) : LKCommand() {

    /**
     * Listener that reports command status
     */
    interface Listener : LKCommandListener {

        /**
         * Result executed when response is succeed
         */
        fun onSuccess()

    }

    override fun mountMessage(mountMessageCallback: MountMessageCallback) {

        val msgProvider = LKCommandMessageManager.getProvider(device, userId)
        // If no provider is returned, the safe call skips building, so neither the mount callback
        // nor the listener is notified.
        msgProvider?.buildScheduleTimerMessage(startTime, duration, object : LKCommandMessageProvider.Callback {

            // waitingMessageId is ignored; only the message bytes are kept.
            override fun onMounted(message: ByteArray, waitingMessageId: String?) {
                commandData = message
                mountMessageCallback.onMounted(message)
            }

            override fun onError(error: LKCommandMessageProvider.Error) {

                mountMessageCallback.onError()

                // Unauthorized and server-connection errors keep their meaning, and every other
                // provider error becomes INVALID_REQUEST.
                when (error) {
                    LKCommandMessageProvider.Error.UNAUTHORIZED_OPERATION -> this@LKScheduleTimerCommand.listener.onError(Error.UNAUTHORIZED)
                    LKCommandMessageProvider.Error.FAILED_SERVER_CONNECTION -> this@LKScheduleTimerCommand.listener.onError(Error.SERVER_COMM_ERROR)
                    else -> this@LKScheduleTimerCommand.listener.onError(Error.INVALID_REQUEST)
                }
            }

        })
    }

    override fun treatResponse(response: ByteArray, responseSource: LKMessageSource) {

        val parser = LKMessageBufferParser.newInstance(response)
        val bytes = parser.getByteArray(4)

        // A null read becomes "ERRO", which leads to INVALID_RESPONSE.
        val returnCode = if (bytes != null) String(bytes) else "ERRO"

        if (returnCode == "OKOK") {
            this.listener.onSuccess()
        } else {
            this.listener.onError(Error.INVALID_RESPONSE)
        }

    }

}
