/*
 * Queries the lock's timer state and decodes the public reply into either "timer off" or the user,
 * start time and duration of a running timer. The request bytes come asynchronously from the
 * device/user provider, with the same error mapping as the cancel-timer command. treatResponse
 * checks the source, then the tag, then reads three integers in order, and every path ends in
 * exactly one listener call.
 */
package br.com.alneno.indigo.lklib.commands.implementations

import android.util.Log
import br.com.alneno.indigo.lklib.commands.LKCommand
import br.com.alneno.indigo.lklib.commands.LKCommandMessageManager
import br.com.alneno.indigo.lklib.commands.LKCommandMessageProvider
import br.com.alneno.indigo.lklib.message.LKMessageBufferParser
import br.com.alneno.indigo.lklib.message.LKMessageSource
import java.util.Arrays

class LKCheckTimerCommand(override val listener: Listener) :
    LKCommand() {

    private val checkTimerListener = listener

    override fun mountMessage(mountMessageCallback: LKCommand.MountMessageCallback) {

        // Without a provider nothing is sent and the listener gets INVALID_REQUEST.
        val provider = LKCommandMessageManager.getProvider(device, userId)
        if (provider != null) {
            provider.buildCheckTimerMessage(object : LKCommandMessageProvider.Callback {
                override fun onError(error: LKCommandMessageProvider.Error) {
                    mountMessageCallback.onError()

                    when (error) {
                        LKCommandMessageProvider.Error.FAILED_SERVER_CONNECTION -> {
                            checkTimerListener.onError(LKCommand.Error.SERVER_COMM_ERROR)
                        }
                        LKCommandMessageProvider.Error.UNAUTHORIZED_OPERATION -> {
                            checkTimerListener.onError(LKCommand.Error.UNAUTHORIZED)
                        }
                        else -> {
                            checkTimerListener.onError(LKCommand.Error.INVALID_REQUEST)
                        }
                    }
                }

                override fun onMounted(message: ByteArray, waitingMessageId: String?) {
                    commandData = message
                    mountMessageCallback.onMounted(message)
                }
            })
        } else {
            mountMessageCallback.onError()
            checkTimerListener.onError(LKCommand.Error.INVALID_REQUEST)
        }
    }

    override fun treatResponse(response: ByteArray, responseSource: LKMessageSource) {

        Log.d("LKLIB", "Listener of LKCheckTimerCommand = $checkTimerListener")

        /** Message MUST be public **/
        if (responseSource != LKMessageSource.PUBLIC) {
            checkTimerListener.onError(LKCommand.Error.INVALID_RESPONSE)
            return
        }

        val parser = LKMessageBufferParser.newInstance(response)

        // A missing tag is null, which Arrays.equals treats as unequal to both tags, so it ends as
        // INVALID_RESPONSE.
        var tag = parser.getByteArray(4)
        if (Arrays.equals(tag, "ESST".toByteArray())) {
            checkTimerListener.onTimerOff()
            return
        }
        if (!Arrays.equals(tag, "SCHR".toByteArray())) {
            checkTimerListener.onError(LKCommand.Error.INVALID_RESPONSE)
            return
        }

        // This userId comes from the reply and shadows the command's own userId property; the
        // three values are read in this fixed order, each as a parser int.
        val userId = parser.getInt()
        val timeStart = parser.getInt()
        val duration = parser.getInt()

        // If the parser yields null for any of the three, no partial result is reported and the
        // whole reply counts as invalid.
        if (userId == null
            || timeStart == null
            || duration == null
        ) {
            checkTimerListener.onError(LKCommand.Error.INVALID_RESPONSE)
            return
        }

        checkTimerListener.onResult(userId, timeStart, duration)
    }

    interface Listener : LKCommand.LKCommandListener {

        fun onResult(
            userId: Int,
            timeStart: Int,
            duration: Int
        )

        fun onTimerOff()
    }
}
