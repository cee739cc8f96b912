/*
 * Builds a fingerprint setup message for a lock device and decodes the progress the device reports
 * back. mountMessage assembles an ADMIN-source raw message itself, made of the PFSE prefix, a
 * random nonce, the user id, the fingerprint id and the process code. treatResponse splits replies
 * by length. Replies under four bytes are invalid, replies of four to nine bytes carry only a
 * status code, and longer replies carry the state and the part that the listener receives with
 * PERMISSION_CREATED.
 */
package br.com.alneno.indigo.lklib.commands.implementations

import br.com.alneno.indigo.lklib.commands.LKCommand
import br.com.alneno.indigo.lklib.message.LKMessageBufferParser
import br.com.alneno.indigo.lklib.message.LKMessageSource
import exceptions.MessageException
import message.RawMessageBuilder
import java.security.SecureRandom

class LKSetupFingerprintCommand (var fingerprintId: Long, var initCMD: ProcessCode, override var listener: Listener): LKCommand() {
    interface Listener: LKCommandListener {
        fun onResponse(response: Response, state: State, part: Short)
    }

    /**
     * Four ASCII bytes written first, before the nonce.
     */
    private val prefix = "PFSE".toByteArray()

    /**
     * The value is written as the last byte of the mounted message through toByte, so 0x00 for
     * BEGIN_PROCESS and 0x01 for STATUS_PROCESS.
     */
    enum class ProcessCode(var value: Short) {
        BEGIN_PROCESS  (0x00.toShort()),
        STATUS_PROCESS (0x01.toShort())
    }

    enum class State(var code: Short) {
        STATE_INIT                  (0x00.toShort()),
        STATE_WAIT_FINGER           (0x01.toShort()),
        STATE_WAIT_REMOVE_FINGER    (0x02.toShort()),
        STATE_STORE_MODEL           (0x03.toShort()),
        STATE_COMPLETE              (0x04.toShort()),
        STATE_READING               (0x05.toShort());

        companion object {
            /**
             * Returns the entry whose code equals the value; first throws NoSuchElementException
             * when none matches, for example for 0x06.
             */
            fun get(state: Short): State {
                return State.values().first { it.code == state }
            }
        }
    }

    enum class Response() {
        PERMISSION_CREATED,
        ERROR_SYNC,
        WRONG_SIZE,
        UNAUTHORIZED,
        ERROR_SIGNATURE,
        ERROR_CHECKSUM,
        DEVICE_NOT_CONFIGURED,
        FINGERPRINT_ALREADY_SET,
        UNKNOWN
    }

    override fun treatResponse(response: ByteArray, responseSource: LKMessageSource) {
        // < 4 is wrong
        if (response.count() < 4) {
            listener.onError(LKCommand.Error.INVALID_RESPONSE)
            return
        }

        // Every code in this branch leads to a non-success response, and the listener always gets
        // STATE_INIT and part 0 with it.
        if (response.count() < 10) {
            val parser = LKMessageBufferParser.newInstance(response)

            val responseStr = parser.getByteArray(4)?.let { String(it, Charsets.UTF_8) } ?: "ERRO"

            when (responseStr) {
                "ECKS" -> {
                    // Checksum
                    listener.onResponse(Response.ERROR_CHECKSUM, State.STATE_INIT, 0x00)
                }
                "EFAS" -> {
                    listener.onResponse(Response.FINGERPRINT_ALREADY_SET, State.STATE_INIT, 0x00)
                }
                "EMSS" -> {
                    // Wrong size
                    listener.onResponse(Response.WRONG_SIZE, State.STATE_INIT, 0x00)
                }
                "EPER" -> {
                    // Unauthorized
                    listener.onResponse(Response.UNAUTHORIZED, State.STATE_INIT, 0x00)
                }
                "ESIG" -> {
                    // Wrong signature
                    listener.onResponse(Response.ERROR_SIGNATURE, State.STATE_INIT, 0x00)
                }
                "ESYN" -> {
                    // Sync error
                    listener.onResponse(Response.ERROR_SYNC, State.STATE_INIT, 0x00)
                }
                "EUNC" -> {
                    // Device not configured
                    listener.onResponse(Response.DEVICE_NOT_CONFIGURED, State.STATE_INIT, 0x00)
                }
                else -> {
                    listener.onResponse(Response.UNKNOWN, State.STATE_INIT, 0x00)
                }
            }
            return
        }

        // The reply is read in order: a four-byte code, a four-byte next permission id, then one
        // state byte and one part byte. In a ten-byte reply the state is byte 8 and the part is
        // byte 9. The code is not compared here, so any reply of ten bytes or more is reported as
        // PERMISSION_CREATED.
        val parser = LKMessageBufferParser.newInstance(response)

        val responseStr = parser.getByteArray(4)
        val nextPermissionId = parser.getByteArray(4)

        val state = parser.getByte()?. toShort()
        val part = parser.getByte()?.toShort()

        // If either byte cannot be read, the reply is dropped without any listener call.
        if (state != null && part != null) {
            listener.onResponse(Response.PERMISSION_CREATED, State.get(state), part)
        }
    }

    override fun mountMessage(mountMessageCallback: MountMessageCallback) {
        // Each mount draws its own four random bytes.
        val nonceBytes = kotlin.ByteArray(4)
        SecureRandom().nextBytes(nonceBytes)

        val adminKey = device.adminKey
        val userKey = device.key
        val rollCount = device.rollCount

        // The message is built locally from the device's admin key, user key and roll count rather
        // than through LKCommandMessageManager.
        val rawBuilder = RawMessageBuilder(LKMessageSource.ADMIN)
        rawBuilder.adminKey = adminKey
        rawBuilder.userKey = userKey
        rawBuilder.rollCount = rollCount

        val prefixedBuilder = rawBuilder.appendBytes(prefix)
        // The nonce goes into the inner buffer; the chain continues on the outer builder
        prefixedBuilder.builder.appendBytes(nonceBytes)

        // After the nonce the fields follow in this order: user id, fingerprint id, then the
        // process code byte.
        val messageBuilder = prefixedBuilder
            .appendInt(userId)
            .appendLong(fingerprintId)
            .appendByte(initCMD.value.toByte())

        try {
            // If build throws MessageException, commandData keeps its previous value, the mount
            // callback fails first, and the listener then gets INVALID_REQUEST.
            val finishedMessage = messageBuilder.build()
            commandData = finishedMessage
            mountMessageCallback.onMounted(finishedMessage)
        }
        catch (exception: MessageException) {
            mountMessageCallback.onError()
            listener.onError(LKCommand.Error.INVALID_REQUEST)
        }
    }
}
