/*
 * Builds an admin-signed message that removes one permission and reads back the device's reply
 * code. mountMessage appends the opcode, four random control bytes, userId, and the permission id
 * and mode from permissionSettings. It then stores the message in commandData and passes it to the
 * mount callback. treatResponse reports success, permission-not-found or UNKNOWN and never calls
 * onError.
 */
package br.com.alneno.indigo.lklib.commands.implementations

import br.com.alneno.indigo.lklib.commands.LKCommand
import br.com.alneno.indigo.lklib.entity.PermissionSettings
import br.com.alneno.indigo.lklib.message.LKMessageBufferParser
import br.com.alneno.indigo.lklib.message.LKMessageSource
import message.RawMessageBuilder
import exceptions.MessageException
import java.security.SecureRandom

class LKRemovePermissionCommand(val permissionSettings: PermissionSettings, override val listener: Listener) : LKCommand() {

    interface Listener : LKCommandListener {
        fun onResponse(response: Response)
    }

    companion object {

        private val REMOVE_PERMISSION_CODE = "PRMR".toByteArray()
    }

    enum class Response {
        REMOVE_PERMISSIONS_SUCCESS,
        PERMISSION_NOT_FOUND,
        UNKNOWN
    }

    override fun mountMessage(mountMessageCallback: MountMessageCallback) {
        val lkCommDevice = device
        // Fresh random control bytes are drawn per call, so two builds with the same settings
        // still differ.
        val ctrl = ByteArray(4)
        val random = SecureRandom()
        random.nextBytes(ctrl)

        val adminKey = lkCommDevice.adminKey
        val macKey = lkCommDevice.key
        val rollingCode = lkCommDevice.rollCount

        val messageBuilder = RawMessageBuilder(LKMessageSource.ADMIN).apply {
            this.adminKey = adminKey
            this.userKey = macKey
            this.rollCount = rollingCode
        }.appendBytes(REMOVE_PERMISSION_CODE)

        // The random control bytes are written straight into the message buffer
        messageBuilder.appendBytes(ctrl)

        // After the control bytes the field order is userId, permission id bytes, then the single
        // mode byte.
        val completeBuilder = messageBuilder
            .appendInt(userId)
            .appendBytes(permissionSettings.getPermissionId())
            .appendByte(permissionSettings.getPermissionMode())
        // A build failure notifies both the mount callback and the listener, and commandData is
        // left untouched.
        try {
            val data = completeBuilder.build()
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
        // A null read becomes "ERRO", which matches neither branch and so is reported as UNKNOWN.
        val responseCode = if (bytes != null) String(bytes) else "ERRO"

        if (responseCode == "OKOK") {
            listener.onResponse(Response.REMOVE_PERMISSIONS_SUCCESS)

        } else if (responseCode == "EPNF") {
            listener.onResponse(Response.PERMISSION_NOT_FOUND)

        } else {
            listener.onResponse(Response.UNKNOWN)
        }
    }
}
