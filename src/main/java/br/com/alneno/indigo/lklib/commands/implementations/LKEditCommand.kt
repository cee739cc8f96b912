/*
 * Sends the device's editable configuration to the lock: location, a fixed ten-character name, a
 * packed flags byte and the unlock duration. All values are read from the inherited device at
 * mount time, so they must be set before mountMessage runs. The message is built synchronously
 * with RawMessageBuilder under the admin source, and an "OKOK" reply is the only success.
 */
package br.com.alneno.indigo.lklib.commands.implementations

import br.com.alneno.indigo.lklib.commands.LKCommand
import br.com.alneno.indigo.lklib.message.LKMessageBufferParser
import br.com.alneno.indigo.lklib.message.LKMessageSource
import exceptions.MessageException
import message.RawMessageBuilder
import java.text.Normalizer
import kotlin.experimental.and
import kotlin.experimental.or

class LKEditCommand(override val listener: Listener) :
    LKCommand() {

    private val editCommandListener = listener

    companion object {

        val editTag = "EDIT".toByteArray()
    }

    override fun mountMessage(mountMessageCallback: MountMessageCallback) {
        val operationMode = device.operationMode
        val invertSwitch = device.invertSwitch
        val disableTouch = device.disableTouch
        val readerMode = device.readerMode

        // Packs the operation mode bits, the switch/touch flags and the reader mode into one byte
        val operationModeByte = operationMode.toByte()
        // Bits 0x1, 0x2 and 0x4 copy the low three bits of the operation mode, and 0x40 marks the
        // inverted switch. -0x80 is the byte 0x80, which disables touch, and 0x10 or 0x30 set the
        // reader mode. For example, mode 5 with an inverted switch and littleEndian gives 0x05 |
        // 0x40 | 0x30 = 0x75.
        var spiTransferMode = 0.toByte()
        spiTransferMode = spiTransferMode or (operationModeByte and 0x4)
        if (invertSwitch) {
            spiTransferMode = spiTransferMode or 0x40
        }
        if (disableTouch) {
            spiTransferMode = spiTransferMode or -0x80
        }
        spiTransferMode = spiTransferMode or (operationModeByte and 0x1)
        spiTransferMode = spiTransferMode or (operationModeByte and 0x2)
        // A null readerMode, "noReader" or any other unlisted string adds no bits.
        if (readerMode != null) {
            when (readerMode) {
                "bigEndian" -> spiTransferMode = spiTransferMode or 0x10
                "littleEndian" -> spiTransferMode = spiTransferMode or 0x30
                "noReader" -> {
                }
            }
        }

        val adminKey: ByteArray? = device.adminKey
        val key: ByteArray? = device.key
        val rollCount = device.rollCount

        val builder = RawMessageBuilder(LKMessageSource.ADMIN)
        builder.adminKey = adminKey
        builder.userKey = key
        builder.rollCount = rollCount

        val locatedBuilder = builder.appendBytes(editTag)
            .appendInt(userId)
            .appendFloat(device.latitude.toFloat())
            .appendFloat(device.longitude.toFloat())

        val deviceName = normalizeString()

        val messageBuilder = locatedBuilder.appendBytes(deviceName.toByteArray())
            .appendByte(spiTransferMode)
            .appendInt(device.unlockDuration)
        // A two-byte zero is appended after the unlock duration, written through
        // messageBuilder.builder.
        messageBuilder.builder.appendShort(0)

        try {
            val message = messageBuilder.build()

            commandData = message
            mountMessageCallback.onMounted(message)
        } catch (exception: MessageException) {
            mountMessageCallback.onError()
            editCommandListener.onError(LKCommand.Error.INVALID_REQUEST)
        }
    }

    private fun normalizeString(): String {
        var dev = device.name
        dev = Normalizer.normalize(dev, Normalizer.Form.NFD)
        dev = Regex("\\p{InCombiningDiacriticalMarks}+").replace(dev, "")

        // For example, "Portão Principal" becomes "Portao Principal" and is cut to "Portao Pri";
        // shorter names are padded with spaces on the right to exactly ten characters.
        if (dev.length > 10) {
            dev = dev.substring(0, 10)
        }
        dev = String.format("%-10s", dev)
        return dev
    }

    override fun treatResponse(response: ByteArray, responseSource: LKMessageSource) {
        val parser = LKMessageBufferParser.newInstance(response)

        val resTag = parser.getByteArray(4)?.let { String(it, Charsets.UTF_8) } ?: "ERRO"

        if (resTag == "OKOK") {
            editCommandListener.onSuccess()
        } else {
            editCommandListener.onError(LKCommand.Error.INVALID_RESPONSE)
        }
    }

    interface Listener : LKCommandListener {

        fun onSuccess()
    }
}
