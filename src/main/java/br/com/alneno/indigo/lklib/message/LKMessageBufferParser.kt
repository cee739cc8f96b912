/*
 * Reads little-endian values one after another from a fixed byte array. Each getter consumes its
 * width from the front of an internal stream, so the order of calls must match the layout of the
 * message. A read that finds too few bytes returns null and consumes nothing, so later, shorter
 * reads can still succeed.
 */
package br.com.alneno.indigo.lklib.message

import java.io.ByteArrayInputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder

class LKMessageBufferParser(message: ByteArray) {

    private val stream = ByteArrayInputStream(message)

    /**
     * Counts the bytes not yet consumed, so it falls as the getters read.
     */
    val size get() = stream.available()

    companion object {
        @JvmStatic
        fun newInstance(message: ByteArray) = LKMessageBufferParser(message)
    }

    fun getByte(): Byte? {
        // read gives 0..255, or -1 at the end of the data; toByte then maps 200 to -56.
        val byte = stream.read()

        if (byte == -1) {
            return null
        }

        return byte.toByte()
    }

    fun getByteArray(size: Int): ByteArray? {
        // Checking first means a short read returns null without consuming any bytes; a size of 0
        // yields an empty array.
        if (stream.available() < size) {
            return null
        }

        val chunk = ByteArray(size)

        return if (stream.read(chunk, 0, size) != size) {
            null
        } else {
            chunk
        }
    }

    fun getDouble(): Double? {
        val chunk = getByteArray(8)
                ?: return null

        return ByteBuffer.wrap(chunk)
                .order(ByteOrder.LITTLE_ENDIAN)
                .getDouble()
    }

    fun getFloat(): Float? {
        val chunk = getByteArray(4)
                ?: return null

        return ByteBuffer.wrap(chunk)
                .order(ByteOrder.LITTLE_ENDIAN)
                .getFloat()
    }

    fun getInt(): Int? {
        val chunk = getByteArray(4)
                ?: return null

        return ByteBuffer.wrap(chunk)
                .order(ByteOrder.LITTLE_ENDIAN)
                .getInt()
    }

    fun getLong(): Long? {
        val chunk = getByteArray(8)
                ?: return null

        return ByteBuffer.wrap(chunk)
                .order(ByteOrder.LITTLE_ENDIAN)
                .getLong()
    }

    fun getShort(): Short? {
        val chunk = getByteArray(2)
                ?: return null

        return ByteBuffer.wrap(chunk)
                .order(ByteOrder.LITTLE_ENDIAN)
                .getShort()
    }
}
