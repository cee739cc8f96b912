/*
 * Builds an admin-signed message asking the device to delete one fingerprint, then maps the
 * device's four-byte reply code to a Response. mountMessage sets the device's admin key, key and
 * roll count on the builder. It appends the opcode, four random control bytes, userId, a constant
 * 1 byte and fingerprintId as a long, then passes the result to commandData and the mount
 * callback. treatResponse rejects replies under four bytes and otherwise reports one Response per
 * code.
 */
package br.com.alneno.indigo.lklib.commands.implementations

import br.com.alneno.indigo.lklib.commands.LKCommand
import br.com.alneno.indigo.lklib.message.LKMessageBufferParser
import br.com.alneno.indigo.lklib.message.LKMessageSource
import message.RawMessageBuilder
import exceptions.MessageException
import java.security.SecureRandom

/**
 * Command to remove a fingerprint.
 */
class LKRemoveFingerprintCommand(var fingerprintId: Long, override var listener: Listener) : LKCommand() {

    enum class Response {
        FINGERPRINT_REMOVED,
        ERROR_SYNC,
        WRONG_SIZE,
        UNAUTHORIZED,
        ERROR_SIGNATURE,
        ERROR_CHECKSUM,
        DEVICE_NOT_CONFIGURED,
        UNKNOWN
    }

    private val commandCode = "PFRM".toByteArray()

    /**
     * Listener that reports the command status
     */
    interface Listener : LKCommandListener {

        /**
         * Command response
         */
        fun onResponse(response: Response)

    }

    override fun treatResponse(response: ByteArray, responseSource: LKMessageSource) {

        // A reply too short to hold a code goes to onError instead of onResponse.
        if (response.size < 4) {
            this.listener.onError(Error.INVALID_RESPONSE)

            return
        }

        val comm = LKMessageBufferParser.newInstance(response).getByteArray(4)?.let { String(it) }

        // Unlisted codes and a null read both fall to the else branch, so once past the length
        // check onResponse is called exactly once.
        when (comm) {
            "OKOK" -> this.listener.onResponse(Response.FINGERPRINT_REMOVED)
            "ESYN" -> this.listener.onResponse(Response.ERROR_SYNC)
            "EMSS" -> this.listener.onResponse(Response.WRONG_SIZE)
            "EPER" -> this.listener.onResponse(Response.UNAUTHORIZED)
            "ESIG" -> this.listener.onResponse(Response.ERROR_SIGNATURE)
            "ECKS" -> this.listener.onResponse(Response.ERROR_CHECKSUM)
            "EUNC" -> this.listener.onResponse(Response.DEVICE_NOT_CONFIGURED)
            else -> this.listener.onResponse(Response.UNKNOWN)
        }
    }

    override fun mountMessage(mountMessageCallback: MountMessageCallback) {
        // New random bytes are drawn on each call, so mounting the same command twice gives
        // different message bytes.
        val ctrl = ByteArray(4)
        val random = SecureRandom()
        random.nextBytes(ctrl)

        val device = device
        val adminKey = device.adminKey
        val macKey = device.key
        val rollingCode = device.rollCount

        val msgBuilder = RawMessageBuilder(LKMessageSource.ADMIN).apply {
            this.adminKey = adminKey
            this.userKey = macKey
            this.rollCount = rollingCode
        }.appendBytes(this.commandCode)

        // The random control bytes are written straight into the message buffer
        msgBuilder.appendBytes(ctrl)

        val completeBuilder = msgBuilder
            .appendInt(userId)
            .appendByte(1.toByte())
            .appendLong(fingerprintId)

        // On a MessageException both the mount callback and the listener are told, and the
        // listener receives INVALID_REQUEST.
        try {
            val data = completeBuilder.build()
            commandData = data
            mountMessageCallback.onMounted(data)

        } catch (ex: MessageException) {
            mountMessageCallback.onError()
            this.listener.onError(Error.INVALID_REQUEST)
        }
    }
}
