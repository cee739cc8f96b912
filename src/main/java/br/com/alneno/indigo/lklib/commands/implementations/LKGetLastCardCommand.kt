/*
 * Requests the last card the lock read, using an admin-source message with the device's admin key,
 * user key and roll count, the command tag, four random bytes and the current userId.
 * treatResponse expects the same tag back followed by three 4-byte fields. It skips the first
 * field and turns the next two from reversed byte order into unsigned values, which the listener
 * receives as cardId and timestamp. An "ERRO" tag is reported as NO_CARD_READ.
 */
package br.com.alneno.indigo.lklib.commands.implementations

import android.util.Log
import br.com.alneno.indigo.lklib.commands.LKCommand
import br.com.alneno.indigo.lklib.message.LKMessageBufferParser
import br.com.alneno.indigo.lklib.message.LKMessageSource
import exceptions.MessageException
import message.RawMessageBuilder
import java.nio.ByteBuffer
import java.security.SecureRandom

class LKGetLastCardCommand(_listener: Listener) :
        LKCommand() {

    override val listener: Listener = _listener

    enum class Response {
        SUCCESS,
        NO_CARD_READ,
        UNKNOWN
    }

    interface Listener : LKCommandListener {
        fun onResponse(response: Response, cardId: Long?, timestamp: Long?)
    }

    override fun mountMessage(mountMessageCallback: MountMessageCallback) {
        val generatedKey = ByteArray(4)
        SecureRandom().nextBytes(generatedKey)
        val adminKey = this.device.adminKey
        val userKey = this.device.key
        val rollCount = this.device.rollCount

        val messageBuilder = RawMessageBuilder(LKMessageSource.ADMIN)
        messageBuilder.adminKey = adminKey
        messageBuilder.userKey = userKey
        messageBuilder.rollCount = rollCount
        val taggedBuilder = messageBuilder.appendBytes(commandTag)
        taggedBuilder.builder.appendBytes(generatedKey)
        // The user id is appended as an int after the random bytes, and the builder returned here
        // is the one that gets built.
        val userBuilder = taggedBuilder.appendInt(this.userId)

        try {
            val data = userBuilder.build()
            commandData = data
            mountMessageCallback.onMounted(data)
        } catch (messageException: MessageException) {
            mountMessageCallback.onError()
            listener.onError(Error.INVALID_REQUEST)
        }
    }

    override fun treatResponse(response: ByteArray, responseSource: LKMessageSource) {
        val bufferParser = LKMessageBufferParser.newInstance(response)
        // A response shorter than the 4-byte tag yields no tag and is treated as unknown.
        val responseTag = bufferParser.getByteArray(4)?.let { String(it, Charsets.UTF_8) }
        when (responseTag) {
            "PRLC" -> {
                bufferParser.getByteArray(4)
                val cardId = bufferParser.getByteArray(4)?.reversedArray() // Invert the order
                val cardTime = bufferParser.getByteArray(4)?.reversedArray() // Invert the order
                cardId?.let {
                    cardTime?.let {
                        // Four leading zero bytes make an 8-byte big-endian value, so the 32-bit
                        // field reads as unsigned. Received bytes 01 02 03 04 reverse to 04 03 02
                        // 01 and give 0x04030201 = 67305985, and FF FF FF FF gives 4294967295
                        // rather than -1.
                        val fullCardId = byteArrayOf(0, 0, 0, 0) + cardId
                        val fullCardTime = byteArrayOf(0, 0, 0, 0) + cardTime

                        Log.d("LKLIB", "CardResult " + fullCardId.joinToString("") { "%02x".format(it) })
                        val responseType = Response.SUCCESS;

                        val byteBufferId: ByteBuffer = ByteBuffer.allocate(java.lang.Long.BYTES)
                        byteBufferId.put(fullCardId)
                        // put leaves the position at 8. flip resets it to 0 with the limit at 8;
                        // without it, reading the long would underflow.
                        byteBufferId.flip()//need flip
                        val cardIdLong = byteBufferId.long

                        val byteBufferTime: ByteBuffer = ByteBuffer.allocate(java.lang.Long.BYTES)
                        byteBufferTime.put(fullCardTime)
                        byteBufferTime.flip()//need flip
                        val cardTimeLong = byteBufferTime.long
                        listener.onResponse(responseType, cardIdLong, cardTimeLong)
                        // This return leaves treatResponse from inside the inline let blocks, so
                        // the UNKNOWN call below runs only when the id or time field could not be
                        // read.
                        return
                    }
                }
                listener.onResponse(Response.UNKNOWN, null, null)
            }
            "ERRO" -> listener.onResponse(Response.NO_CARD_READ, null, null)
            else -> listener.onResponse(Response.UNKNOWN, null, null)
        }
    }

    companion object {
        private val commandTag = "PRLC".toByteArray()
    }
}
