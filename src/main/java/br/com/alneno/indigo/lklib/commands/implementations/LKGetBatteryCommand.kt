/*
 * Asks the lock for its battery state and turns the reply into an LKBattery for the listener.
 * mountMessage builds a public-source request of the command tag plus four random bytes, stores it
 * in commandData and hands it to the mount callback. treatResponse then decodes the reply by its
 * length: under four bytes is an invalid response, exactly four bytes is an error tag, and
 * anything longer is the tag followed by one to three 16-bit values.
 */
package br.com.alneno.indigo.lklib.commands.implementations

import br.com.alneno.indigo.lklib.commands.LKCommand
import br.com.alneno.indigo.lklib.entity.LKBattery
import br.com.alneno.indigo.lklib.message.LKMessageBufferParser
import br.com.alneno.indigo.lklib.message.LKMessageSource
import exceptions.MessageException
import message.RawMessageBuilder
import java.security.SecureRandom

class LKGetBatteryCommand(_listener: Listener) : LKCommand() {

    override val listener: Listener = _listener

    enum class Response {
        SUCCESS,
        ERROR_WRONG_SIZE,
        ERROR_UNAUTHORIZED,
        ERROR_CHECKSUM,
        UNKNOWN
    }

    interface Listener : LKCommandListener {
        fun onResponse(response: Response, battery: LKBattery?)
    }

    override fun mountMessage(mountMessageCallback: MountMessageCallback) {
        val generatedKey = ByteArray(4)
        // Four random bytes follow the tag, so two requests built the same way differ in their
        // bytes.
        SecureRandom().nextBytes(generatedKey)
        val messageBuilder = RawMessageBuilder(LKMessageSource.PUBLIC).appendBytes(commandTag)
        messageBuilder.builder.appendBytes(generatedKey)
        try {
            val data = messageBuilder.build()
            commandData = data
            mountMessageCallback.onMounted(data)
        } catch (messageException: MessageException) {
            mountMessageCallback.onError()
            listener.onError(Error.INVALID_REQUEST)
        }
    }

    override fun treatResponse(response: ByteArray, responseSource: LKMessageSource) {
        if (response.size < 4) {
            listener.onError(Error.INVALID_RESPONSE)
        } else if (response.size == 4) {
            val responseTagByteArray = LKMessageBufferParser.newInstance(response).getByteArray(4)
            // If the tag cannot be read, "ERRO" is used instead; it matches none of the cases
            // below and gives UNKNOWN.
            val responseTag = String(responseTagByteArray ?: "ERRO".toByteArray(), Charsets.UTF_8)
            when (responseTag) {
                "EPER" -> listener.onResponse(Response.ERROR_UNAUTHORIZED, null)
                "EMSS" -> listener.onResponse(Response.ERROR_WRONG_SIZE, null)
                "ECKS" -> listener.onResponse(Response.ERROR_CHECKSUM, null)
                else -> listener.onResponse(Response.UNKNOWN, null)
            }
        } else {
            val bufferParser = LKMessageBufferParser.newInstance(response)
            // Reads past the tag without checking it, so a longer reply is judged by its length
            // alone.
            bufferParser.getByteArray(4)

            // Millivolts and milliamps start at 0 so a shorter reply still yields a battery;
            // percentage is assigned on every branch.
            var millivolts: Short? = 0
            val percentage: Short?
            var miliamps: Short? = 0

            // The number of values sent depends on the bytes left after the tag
            when (bufferParser.size) {
                2 -> {
                    percentage = bufferParser.getShort()
                }
                4 -> {
                    millivolts = bufferParser.getShort()
                    percentage = bufferParser.getShort()
                }
                else -> {
                    // Any other remainder takes this path. For example, a 10-byte reply leaves 6
                    // bytes, read as millivolts, percentage and milliamps in that order.
                    millivolts = bufferParser.getShort()
                    percentage = bufferParser.getShort()
                    miliamps = bufferParser.getShort()
                }
            }

            // getShort returns a nullable value. A missing percentage is reported as UNKNOWN,
            // while a null millivolts or milliamps value falls back to 0.
            if (percentage != null) {
                val battery = LKBattery(millivolts ?: 0, percentage, miliamps ?: 0)
                listener.onResponse(Response.SUCCESS, battery)
            } else {
                listener.onResponse(Response.UNKNOWN, null)
            }
        }
    }

    companion object {
        private val commandTag = "BATT".toByteArray()
    }
}
