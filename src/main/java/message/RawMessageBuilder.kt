/*
 * Assembles an outgoing frame for a given source: typed values are appended little-endian to a
 * MessageBuilder, and build prefixes the source id, appends a CRC16 of the body, then returns the
 * frame as is for PUBLIC or passes it to MessageCrypto.encrypt for user and admin sources. The key
 * and roll count fields must be set before build for encrypted sources.
 */
package message

import android.util.Log
import br.com.alneno.indigo.lklib.message.LKMessageSource
import app.crypto.Crc16
import exceptions.MessageException
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.apache.commons.codec.binary.Hex

class RawMessageBuilder(val source: LKMessageSource) {
    val builder: MessageBuilder = MessageBuilder.create()
    var userKey: ByteArray? = null
    var adminKey: ByteArray? = null
    var rollCount: ByteArray? = null

    @Throws(MessageException::class)
    fun build(): ByteArray
    {
        var data = builder.toByteArray()
        val sourceId = when (source) {
            LKMessageSource.SERVER -> 0
            LKMessageSource.USER -> 1
            LKMessageSource.ADMIN -> 2
            LKMessageSource.PUBLIC -> 3
            LKMessageSource.HALF_SERVER -> 4
            LKMessageSource.HALF_USER -> 5
            LKMessageSource.HALF_ADMIN -> 6
            else -> -1
        }
        val outputStream = ByteArrayOutputStream()

        outputStream.write(sourceId)
        outputStream.write(data, 0, data.size)

        // The CRC covers only the appended body, not the source byte, and is written little-endian
        // after it.
        val crc = Crc16.checksum(data) // Calculate CRC16
        outputStream.write(ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort(crc).array(), 0, 2)

        data = outputStream.toByteArray()

        val s = String(Hex.encodeHex(data))
        Log.d("RawMessage", s)

        return when (source) {
            LKMessageSource.PUBLIC -> data
            // USER and HALF_USER both encrypt with userKey as cipher key and as roll count key;
            // MessageCrypto skips roll count decryption for HALF_USER's id 5.
            LKMessageSource.HALF_USER, LKMessageSource.USER -> {
                MessageCrypto.encrypt(
                    data,
                    userKey ?: throw MessageException("UserKey Not Must be provided"),
                    userKey ?: throw MessageException("UserKey Not Must be provided"),
                    rollCount ?: throw MessageException("RollCount Not Must be provided")
                )
            }
            // Admin frames encrypt under adminKey while userKey still unlocks the roll count.
            LKMessageSource.ADMIN -> {
                val user = userKey ?: throw MessageException("UserKey Not Must be provided")
                MessageCrypto.encrypt(
                    data,
                    adminKey ?: throw MessageException("AdminKey Not Must be provided"),
                    user,
                    rollCount ?: throw MessageException("RollCount Not Must be provided")
                )
            }
            else -> {
                // SERVER, HALF_SERVER and HALF_ADMIN frames are refused here, after the frame has
                // already been assembled and logged.
                throw MessageException("Invalid message source to build.")
            }
        }
    }

    fun appendByte(b: Byte): RawMessageBuilder {
        // Writes only the byte's low eight bits straight into the underlying stream.
        builder.buffer.write(b.toInt())
        return this
    }

    fun appendBytes(bs: ByteArray): RawMessageBuilder {
        builder.appendBytes(bs)
        return this
    }

    fun appendInt(i: Int): RawMessageBuilder
    {
        // E.g. 1 is written as 01 00 00 00.
        val bb = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(i)
        builder.buffer.write(bb.array(), 0, 4)
        return this
    }

    fun appendLong(l: Long): RawMessageBuilder
    {
        val bb = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(l)
        builder.buffer.write(bb.array(), 0, 8)
        return this
    }

    fun appendFloat(f: Float): RawMessageBuilder
    {
        val bb = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(f)
        builder.buffer.write(bb.array(), 0, 4)
        return this
    }
}
