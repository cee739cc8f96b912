/*
 * Builds an admin-signed rekey message and checks the device's four-byte reply. mountMessage gives
 * the builder the admin key, current key and roll count from the inherited device. It appends the
 * opcode, userId, the current key and then newKey, stores the built bytes in commandData and hands
 * them to the mount callback. treatResponse reports onSuccess only for an exact "OKOK".
 */
package br.com.alneno.indigo.lklib.commands.implementations

import br.com.alneno.indigo.lklib.commands.LKCommand
import br.com.alneno.indigo.lklib.message.LKMessageBufferParser
import br.com.alneno.indigo.lklib.message.LKMessageSource
import message.RawMessageBuilder
import exceptions.MessageException

/**
 * Command to configure a new key
 */
class LKRekeyCommand(private val newKey: ByteArray, override val listener: Listener) : LKCommand() {

    interface Listener : LKCommandListener {

        /**
         * Command executed with success
         */
        fun onSuccess()
    }

    companion object {
        private val REKEY_CODE = "RKEY".toByteArray()
    }

    override fun mountMessage(mountMessageCallback: MountMessageCallback) {

        val device = device
        val adminKey = device.adminKey
        val macKey = device.key
        val rollingCode = device.rollCount

        // Payload order is opcode, userId as an int, current key, new key; the current key is both
        // the builder's userKey and a payload field.
        val messageBuilder = RawMessageBuilder(LKMessageSource.ADMIN).apply {
            this.adminKey = adminKey
            this.userKey = macKey
            this.rollCount = rollingCode
        }.appendBytes(REKEY_CODE)
            .appendInt(userId)
            .appendBytes(device.key!!)
            .appendBytes(newKey)

        // commandData is assigned only after build succeeds. On a MessageException it keeps its
        // earlier value, and the mount callback and the listener are both notified.
        try {
            val data = messageBuilder.build()
            commandData = data
            mountMessageCallback.onMounted(data)

        } catch (e: MessageException) {
            mountMessageCallback.onError()
            listener.onError(Error.INVALID_REQUEST)
        }


    }

    override fun treatResponse(response: ByteArray, responseSource: LKMessageSource) {

        val parser = LKMessageBufferParser.newInstance(response)
        val bytes = parser.getByteArray(4)

        // When the parser yields no bytes the code becomes "ERRO", which cannot equal "OKOK", so
        // the listener gets INVALID_RESPONSE.
        val returnCode = if (bytes != null) String(bytes) else "ERRO"

        if (returnCode == "OKOK") {
            this.listener.onSuccess()
        } else {
            this.listener.onError(Error.INVALID_RESPONSE)
        }
    }

}
