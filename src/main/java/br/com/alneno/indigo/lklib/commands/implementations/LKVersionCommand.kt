/*
 * Sends a version request made of the command code and four random bytes, then decodes the reply
 * into application and firmware version strings. treatResponse first maps the four-byte status:
 * EPER becomes NOT_AUTHORIZED, ECKS, EMSS or a missing status become UNKNOWN, and any other code
 * counts as SUCCESS. Only on success does it read further fields and pass an LKVersion to the
 * listener; otherwise the version passed is null.
 */
package br.com.alneno.indigo.lklib.commands.implementations

import br.com.alneno.indigo.lklib.commands.LKCommand
import br.com.alneno.indigo.lklib.entity.LKVersion
import br.com.alneno.indigo.lklib.message.LKMessageBufferParser
import br.com.alneno.indigo.lklib.message.LKMessageSource
import exceptions.MessageException
import message.RawMessageBuilder
import java.security.SecureRandom

class LKVersionCommand(override val listener: Listener) : LKCommand() {

    override fun mountMessage(mountMessageCallback: MountMessageCallback) {
        val rn = ByteArray(4) { 0 }
        val random = SecureRandom()
        random.nextBytes(rn)
        val randomBuffer = RawMessageBuilder(LKMessageSource.PUBLIC).appendBytes(commandCode)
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
        val code = String(responseParser.getByteArray(4) ?:"ERRO".toByteArray())

        val treatedCode = when (code) {
            "EPER" -> LKVersionCommand.Response.NOT_AUTHORIZED

            "ECKS", "EMSS", "ERRO" -> LKVersionCommand.Response.UNKNOWN

            else -> LKVersionCommand.Response.SUCCESS
        }

        if (treatedCode == LKVersionCommand.Response.SUCCESS) {
            // Skips the next four bytes, which come before the application version field.
            responseParser.getByteArray(4)
            var app = String(responseParser.getByteArray(4) ?:"".toByteArray())
            app =insertDotsIntoVersion(app)
            // Four single bytes are skipped between the application and firmware fields, so these
            // reads must keep this order.
            responseParser.getByte()
            responseParser.getByte()
            responseParser.getByte()
            responseParser.getByte()
            // Trims leading and trailing spaces and control characters, so padding does not reach
            // the dot insertion.
            var firmware = String(responseParser.getByteArray(4) ?:"".toByteArray()).trim { x ->x <= ' '}
            firmware = insertDotsIntoVersion(firmware)
            listener.onResponse(treatedCode, LKVersion(app, firmware))
        } else {
            listener.onResponse(treatedCode, null)
        }
    }

    interface Listener : LKCommand.LKCommandListener {
        fun onResponse(response: Response, version: LKVersion?)
    }

    enum class Response {
        SUCCESS,
        NOT_AUTHORIZED,
        UNKNOWN
    }

    companion object {
        /**
         * Rewrites a code in dotted form using only its first four characters, dropping a leading
         * zero: "0123" gives "1.2.3", while "1234" gives "12.3.4". Strings shorter than four
         * characters come back unchanged.
         */
        private fun insertDotsIntoVersion(version: String): String {
            var newVersion = version
            if (newVersion.length >= 4) {
                if (newVersion.startsWith("0")) {
                    newVersion = newVersion.substring(1, 2) + "." + newVersion.substring(2, 3) + "." + newVersion.substring(3, 4)
                } else {
                    newVersion = newVersion.substring(0, 2) + "." + newVersion.substring(2, 3) + "." + newVersion.substring(3, 4)
                }
            }
            return newVersion
        }

        val commandCode = "VERS".toByteArray()
    }
}
