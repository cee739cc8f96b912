/*
 * Parses a received frame whose first byte names its source and extracts its payload. Public
 * frames are only CRC-checked; user and admin frames go through MessageCrypto.decrypt first, then
 * the same CRC check. In both cases the payload ends in a two-byte CRC16 that is stripped from the
 * result.
 */
package message

import br.com.alneno.indigo.lklib.message.LKMessageSource
import app.crypto.Crc16
import exceptions.MessageException
import app.errors.MessageParseException

class PublicMessage @Throws(MessageParseException::class) constructor(message: ByteArray) {
    /**
     * Rejects at construction any frame whose first byte is not 0 to 3, including empty input.
     */
    val source: LKMessageSource = MessageSources.sourceFromBytes(message) ?: throw MessageParseException("The message has an invalid source.")
    val rawMessage = message.copyOf()

    @Throws(MessageParseException::class)
    fun getPayload(): ByteArray {
        if (source != LKMessageSource.PUBLIC)
            throw MessageParseException("Message does not have a public source.")

        val unpackedMessage = rawMessage.copyOfRange(1, rawMessage.size)
        val crc = Crc16.checksum(unpackedMessage)

        // A zero checksum over the payload together with its trailing CRC bytes counts as a match.
        if (crc.toInt() != 0)
            throw MessageParseException("CRC16 mismatch.")

        return unpackedMessage.copyOfRange(0, unpackedMessage.size - 2)
    }

    @Throws(MessageParseException::class)
    fun decryptAsAdmin(adminKey: ByteArray, userKey: ByteArray, rollCount: ByteArray): ByteArray {
        if (source != LKMessageSource.ADMIN)
            throw MessageParseException("Message does not have an admin source message.")

        return decrypt(adminKey, userKey, rollCount)
    }

    @Throws(MessageParseException::class)
    fun decryptAsUser(userKey: ByteArray, rollCount: ByteArray): ByteArray {
        if (source != LKMessageSource.USER)
            throw MessageParseException("Message does not have an user source message.")

        // User frames use the user key both as cipher key and for decrypting the roll count.
        return decrypt(userKey, userKey, rollCount)
    }

    @Throws(MessageParseException::class)
    fun decrypt(codeToDecrypt: ByteArray, codeToVerify: ByteArray, rollCount: ByteArray): ByteArray {
        try {
            val unpackedMessage = MessageCrypto.decrypt(rawMessage, codeToDecrypt, codeToVerify, rollCount)
            val crc = Crc16.checksum(unpackedMessage)

            if (crc.toInt() != 0)
                throw MessageParseException("CRC16 mismatch.")

            return unpackedMessage.copyOfRange(0, unpackedMessage.size - 2)
        } catch (e: MessageException) {
            throw MessageParseException("Failed to decrypt message.")
        }
    }
}
