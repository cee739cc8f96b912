/*
 * Sends an unlock command to a lock device and maps the device's four-character reply code to a
 * listener response. mountMessage delegates building to the provider from LKCommandMessageManager
 * and stores the result in commandData. treatResponse accepts replies from any source, rejects
 * those shorter than four bytes and translates the code, in one case with two listener calls.
 */
package br.com.alneno.indigo.lklib.commands.implementations

import android.util.Log
import br.com.alneno.indigo.lklib.commands.LKCommand
import br.com.alneno.indigo.lklib.commands.LKCommandMessageManager
import br.com.alneno.indigo.lklib.commands.LKCommandMessageProvider
import br.com.alneno.indigo.lklib.message.LKMessageBufferParser
import br.com.alneno.indigo.lklib.message.LKMessageSource

class LKUnlockCommand(override val listener: Listener) : LKCommand() {

    interface Listener: LKCommandListener {
        fun onResponse(response: Response)
    }

    enum class Response {
        UNLOCKED,
        ALREADY_OPEN,
        ALREADY_UNLOCKED,
        SYNC_ISSUE,
        NOT_CONFIGURED,
        UNKNOWN
    }

    override fun mountMessage(mountMessageCallback: MountMessageCallback) {
        // With the safe call, a null provider skips the build, so neither the mount callback nor
        // the listener is called.
        LKCommandMessageManager.getProvider(device, userId)?.buildUnlockMessage(object: LKCommandMessageProvider.Callback {
            override fun onError(error: LKCommandMessageProvider.Error) {
                // Provider errors map as in the other commands: connection failure to
                // SERVER_COMM_ERROR, unauthorized to UNAUTHORIZED, and the rest to
                // INVALID_REQUEST.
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
                // The waiting message id is ignored; nothing later in this command uses it.
                this@LKUnlockCommand.commandData = message
                mountMessageCallback.onMounted(message)
            }

        })
    }

    override fun treatResponse(response: ByteArray, responseSource: LKMessageSource) {
        // There is no source check here, and replies under four bytes become INVALID_RESPONSE.
        if (response.count() < 4) {
            listener.onError(LKCommand.Error.INVALID_RESPONSE)
            return
        }

        val responseStr = LKMessageBufferParser.newInstance(response).getByteArray(4)?.let { String(it, Charsets.UTF_8) } ?: "ERRO"

        Log.d("LKLIB", "Treat Response $responseStr to listener $listener")

        when (responseStr) {
            "EALU" -> {
                listener.onResponse(Response.ALREADY_UNLOCKED)
            }
            "EDOP" -> {
                listener.onResponse(Response.ALREADY_OPEN)
            }
            "ESYN" -> {
                listener.onResponse(Response.SYNC_ISSUE)
            }
            "EUNC" -> {
                listener.onResponse(Response.NOT_CONFIGURED)
            }
            "OKAO" -> {
                listener.onResponse(Response.UNLOCKED)
            }
            "OKOK" -> {
                listener.onResponse(Response.UNLOCKED)
            }
            "OKTM" -> {
                // OKTM gives two calls in this order, UNLOCKED then ALREADY_OPEN, so a listener
                // must accept more than one response per reply.
                listener.onResponse(Response.UNLOCKED)
                listener.onResponse(Response.ALREADY_OPEN)
            }
            else -> {
                // Unrecognized codes, including the ERRO fallback, are logged under the LKUNLOCK
                // tag rather than LKLIB before UNKNOWN is reported.
                Log.d("LKUNLOCK", responseStr)
                listener.onResponse(Response.UNKNOWN)
            }
        }
    }
}
