/*
 * Builds a key-validation request from the command code and four random bytes, signed with the
 * device key and a roll count of zero, then checks whether the reply's four-byte status reads
 * "OKOK". mountMessage runs first: it stores the built bytes in commandData and hands them to the
 * callback. treatResponse later turns the reply into onSuccess or an INVALID_RESPONSE error.
 */
package br.com.alneno.indigo.lklib.commands.implementations

import br.com.alneno.indigo.lklib.commands.LKCommand
import br.com.alneno.indigo.lklib.message.LKMessageBufferParser
import br.com.alneno.indigo.lklib.message.LKMessageSource
import exceptions.MessageException
import message.RawMessageBuilder
import java.nio.ByteBuffer
import java.security.SecureRandom

class LKValidateKeyCommand(override val listener: Listener) : LKCommand() {

    override fun mountMessage(mountMessageCallback: MountMessageCallback) {
        // The roll count is the integer zero written as four big-endian bytes, which is
        // ByteBuffer's default order.
        val rollCount = ByteBuffer.allocate(4).putInt(0).array()


        val rn = ByteArray(4) { 0 }
        val random = SecureRandom()
        random.nextBytes(rn)
        val messageBuilder = RawMessageBuilder(LKMessageSource.HALF_USER)
        messageBuilder.userKey = device.key
        messageBuilder.rollCount = rollCount
        val randomBuffer = messageBuilder.appendBytes(commandCode)
        randomBuffer.appendBytes(rn)

        try {
            val data = randomBuffer.build()
            commandData = data
            mountMessageCallback.onMounted(data)

        } catch (e: MessageException) {
            mountMessageCallback.onError()

            this.listener.onError(LKCommand.Error.INVALID_REQUEST)
        }
    }

    override fun treatResponse(response: ByteArray, responseSource: LKMessageSource) {

        val responseParser = LKMessageBufferParser.newInstance(response)
        // A missing status falls back to "ERRO", which fails the match below.
        val status = String(responseParser.getByteArray(4) ?:"ERRO".toByteArray())
        when(status) {
            "OKOK" -> listener.onSuccess()
            else -> listener.onError(LKCommand.Error.INVALID_RESPONSE)
        }
    }

    interface Listener : LKCommand.LKCommandListener {
        fun onSuccess()
    }

    companion object {
        val commandCode = "VALK".toByteArray()
    }
}
