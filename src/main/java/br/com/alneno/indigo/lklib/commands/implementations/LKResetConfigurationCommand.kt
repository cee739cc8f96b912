/*
 * Builds an admin-signed request to reset the device and turns its reply into a Response or an
 * error. After the builder gets the device's admin key, key and roll count, mountMessage appends
 * only the opcode and userId, stores the result in commandData and passes it to the mount
 * callback. treatResponse maps "OKOK" to RESET_SUCCESS and "EUNC" to NOT_CONFIGURED.
 */
package br.com.alneno.indigo.lklib.commands.implementations

import br.com.alneno.indigo.lklib.commands.LKCommand
import br.com.alneno.indigo.lklib.message.LKMessageBufferParser
import br.com.alneno.indigo.lklib.message.LKMessageSource
import message.RawMessageBuilder
import exceptions.MessageException

/**
 * Command to reset all device properties
 */
class LKResetConfigurationCommand(override val listener: Listener) : LKCommand() {

    enum class Response {
        RESET_SUCCESS,
        NOT_CONFIGURED,
        UNKNOWN
    }

    interface Listener : LKCommandListener {
        /**
         * Executes when command response is received
         */
        fun onResponse(response: Response)
    }

    companion object {
        private val RESET_CODE = "REST".toByteArray()
    }

    override fun mountMessage(mountMessageCallback: MountMessageCallback) {

        val device = device
        val adminKey = device.adminKey
        val macKey = device.key
        val rollingCode = device.rollCount

        val messageBuilder = RawMessageBuilder(LKMessageSource.ADMIN).apply {
            this.adminKey = adminKey
            this.userKey = macKey
            this.rollCount = rollingCode
        }.appendBytes(RESET_CODE)
            .appendInt(userId)
        // On a MessageException the mount callback gets onError and the listener gets
        // INVALID_REQUEST; commandData keeps its earlier value.
        try {
            val data = messageBuilder.build()
            commandData = data
            mountMessageCallback.onMounted(data)

        } catch (e: MessageException) {
            mountMessageCallback.onError()
            listener.onError(Error.INVALID_REQUEST)
        }

    }

    override fun treatResponse(response: ByteArray, responseSource: LKMessageSource) {

        val parser = LKMessageBufferParser.newInstance(response)
        val bytes = parser.getByteArray(4)

        // A null read becomes "ERRO" and is handled like any other unrecognised code, so it
        // reaches onError with INVALID_RESPONSE rather than becoming a Response value.
        val returnCode = if (bytes != null) String(bytes) else "ERRO"

        if (returnCode == "OKOK") {
            this.listener.onResponse(Response.RESET_SUCCESS)
        } else if (returnCode == "EUNC") {
            this.listener.onResponse(Response.NOT_CONFIGURED)
        } else {
            this.listener.onError(Error.INVALID_RESPONSE)
        }
    }

}
