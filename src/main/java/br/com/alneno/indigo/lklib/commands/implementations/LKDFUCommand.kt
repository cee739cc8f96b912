/*
 * Sends an admin message made of the "JDFU" tag followed by the user id, built with the device's
 * admin key, user key and roll count. Only an "OKOK" reply counts as success.
 */
package br.com.alneno.indigo.lklib.commands.implementations

import br.com.alneno.indigo.lklib.commands.LKCommand
import br.com.alneno.indigo.lklib.message.LKMessageBufferParser
import br.com.alneno.indigo.lklib.message.LKMessageSource
import exceptions.MessageException
import message.RawMessageBuilder

class LKDFUCommand(override val listener: Listener) :
        LKCommand() {

    private val dfuCommandListener = listener

    companion object {

        val dfuTag = "JDFU".toByteArray()
    }

    override fun mountMessage(mountMessageCallback: MountMessageCallback) {
        val adminKey: ByteArray? = device.adminKey
        val key: ByteArray? = device.key
        val rollCount = device.rollCount

        val builder = RawMessageBuilder(LKMessageSource.ADMIN)
        builder.adminKey = adminKey
        builder.userKey = key
        builder.rollCount = rollCount

        val messageBuilder = builder.appendBytes(dfuTag)
                .appendInt(userId)

        // Any MessageException from the builder is reported twice: onError on the mount callback,
        // then INVALID_REQUEST to the listener. commandData is left unchanged in that case.
        try {
            val message = messageBuilder.build()

            commandData = message
            mountMessageCallback.onMounted(message)
        } catch (exception: MessageException) {
            mountMessageCallback.onError()
            dfuCommandListener.onError(LKCommand.Error.INVALID_REQUEST)
        }
    }

    override fun treatResponse(response: ByteArray, responseSource: LKMessageSource) {
        val parser = LKMessageBufferParser.newInstance(response)
        // When no four-byte tag can be read, the fallback "ERRO" takes the error branch, like any
        // other tag.
        val resTag = parser.getByteArray(4)?.let { String(it, Charsets.UTF_8) } ?: "ERRO"

        if (resTag == "OKOK") {
            dfuCommandListener.onSuccess()
        } else {
            dfuCommandListener.onError(LKCommand.Error.INVALID_RESPONSE)
        }
    }

    interface Listener : LKCommandListener {

        fun onSuccess()
    }
}
