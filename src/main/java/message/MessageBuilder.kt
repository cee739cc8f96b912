/*
 * Accumulates bytes in an in-memory stream through chainable appends, each returning the same
 * builder, and hands back a snapshot copy with toByteArray.
 */
package message

import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder

class MessageBuilder {
    val buffer: ByteArrayOutputStream = ByteArrayOutputStream()

    fun appendBytes(data: ByteArray): MessageBuilder {
        this.buffer.write(data, 0, data.size)
        return this
    }

    fun appendShort(s: Short): MessageBuilder {
        // Little-endian: 0x1234 is written as 34 then 12.
        val bb = ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort(s)
        this.buffer.write(bb.array(), 0, 2)
        return this
    }

    fun toByteArray(): ByteArray {
        return this.buffer.toByteArray()
    }

    companion object {
        @JvmStatic
        fun create(): MessageBuilder {
            return MessageBuilder()
        }
    }
}
