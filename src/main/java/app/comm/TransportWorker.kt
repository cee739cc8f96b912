/*
 * Frames one outgoing message for a peripheral session: the length-prefixed bytes and the
 * send-message mode are stored on the session before connect() is called, so both are set when the
 * connection process begins.
 */
package app.comm

import br.com.alneno.indigo.lklib.core.DeviceCommand
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder

class TransportWorker(private val connection: PeripheralSession, private val data: ByteArray) {

    fun sendMessage() {
        // Payload is prefixed with its length as a little-endian short
        val byteArrayOutputStream = ByteArrayOutputStream()
        // A 300-byte payload gives 0x012C, written as bytes 2C 01.
        val payloadLength = data.size.toShort()
        val payloadLengthBytes =
            ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort(payloadLength).array()
        byteArrayOutputStream.write(payloadLengthBytes, 0, payloadLengthBytes.size)
        byteArrayOutputStream.write(data, 0, data.size)
        connection.pendingPayload = byteArrayOutputStream.toByteArray()

        connection.mode = DeviceCommand.SEND_MESSAGE

        // Start connection process
        connection.bleDevice.connect()
    }
}
