/*
 * Sends the lock its initial configuration and reports whether the lock accepted it. After the
 * command tag, mountMessage packs these values from the current device: the admin and user keys,
 * userId, longitude and latitude as floats, a 10-byte name, a flags byte, the unlock duration and
 * a trailing zero short. treatResponse maps the four-byte reply tag to the listener's Response.
 */
package br.com.alneno.indigo.lklib.commands.implementations

import br.com.alneno.indigo.lklib.commands.LKCommand
import br.com.alneno.indigo.lklib.message.LKMessageBufferParser
import br.com.alneno.indigo.lklib.message.LKMessageSource
import exceptions.MessageException
import message.RawMessageBuilder
import java.text.Normalizer

class LKRawConfigurationCommand(_listener: Listener) : LKCommand() {

    override val listener: Listener = _listener

    enum class Response {
        CONFIGURATION_SUCCESS,
        ALREADY_CONFIGURED,
        UNKNOWN
    }

    interface Listener : LKCommandListener {
        fun onResponse(response: Response)
    }

    override fun mountMessage(mountMessageCallback: MountMessageCallback) {

        val device = this.device

        // optional is the starting value of the flags byte and sets no bits.
        val optional : Byte = 0x00;
        // adminKey and key are asserted non-null when appended, so a missing key throws before the
        // try block and is not reported as INVALID_REQUEST.
        val adminKey = device.adminKey
        val userKey = device.key
        val optimus = this.userId
        // Coordinates are narrowed to Float, so they are sent with single precision.
        val longitude = device.longitude.toFloat()
        val latitude = device.latitude.toFloat();
        val deviceName = device.name
        var operationMode = device.operationMode
        var invert = device.invertSwitch
        // A set bit 7 means touch is disabled.
        var touchDisabled = device.disableTouch
        val duration = device.unlockDuration

        // Flags byte: bit 7 disables touch, bit 6 inverts the switch, bits 0-2 hold the operation mode
        var flags = (optional.toInt() or (if (touchDisabled) (0x00000001 shl 7) else 0x00)).toByte()
        flags = (flags.toInt() or (if (invert) (0x01 shl 6) else 0x00)).toByte()
        // The three masks together keep only bits 0-2 of operationMode. For example, touch
        // disabled, no invert and mode 5 give 0x80 | 0x05 = 0x85, while mode 9 contributes only 1.
        flags = (flags.toInt() or (operationMode and 0x01)).toByte()
        flags = (flags.toInt() or (operationMode and 0x02)).toByte()
        flags = (flags.toInt() or (operationMode and 0x04)).toByte()

        // The name is split with NFD and its combining marks removed, then cut or padded with
        // spaces to 10 characters. "Portão" becomes "Portao    ". Characters that are still not
        // ASCII become '?', so the name always takes exactly 10 bytes.
        val message = RawMessageBuilder(LKMessageSource.PUBLIC)
                .appendBytes(commandTag)
                .appendBytes(adminKey!!)
                .appendBytes(userKey!!)
                .appendInt(optimus)
                .appendFloat(longitude)
                .appendFloat(latitude)
                .appendBytes(Normalizer.normalize(deviceName, Normalizer.Form.NFD)
                    .replace("\\p{InCombiningDiacriticalMarks}+".toRegex(), "")
                    .replace("[^\\x00-\\x7F]".toRegex(), "?")
                    .let { normalized -> if (normalized.length > 10) normalized.substring(0, 10) else normalized }
                    .let { trimmedName -> String.format("%-10s", trimmedName) }
                    .toByteArray())
                .appendByte(flags)
                .appendInt(duration)
        // Two zero bytes are appended through the wrapper's builder after the duration, ending the
        // payload.
        message.builder.appendShort(0)

        try {
            val data = message.build()
            commandData = data
            mountMessageCallback.onMounted(data)
        } catch (messageException: MessageException) {
            mountMessageCallback.onError()
            listener.onError(Error.INVALID_REQUEST)
        }

    }

    override fun treatResponse(response: ByteArray, responseSource: LKMessageSource) {
        // If the tag cannot be read, "ERRO" is used, which matches neither case below and is
        // reported as UNKNOWN.
        val responseTagByteArray = LKMessageBufferParser.newInstance(response).getByteArray(4)
        val responseTag = String(responseTagByteArray ?: "ERRO".toByteArray(), Charsets.UTF_8)
        when (responseTag) {
            "OKOK" ->  listener.onResponse(Response.CONFIGURATION_SUCCESS)
            "EALC" ->  listener.onResponse(Response.ALREADY_CONFIGURED)
            else ->  listener.onResponse(Response.UNKNOWN)
        }
    }

    companion object {
        private val commandTag = "CONO".toByteArray()
    }
}
