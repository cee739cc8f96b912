/*
 * Builds an admin request that grants a user the time-based permissions held in a
 * PermissionSettings, and maps the lock's four-byte reply tag to a Response. mountMessage reads
 * the keys and roll count from the inherited device, then writes the tag, salt, user id and
 * settings bytes. It stores the result in commandData and hands it to the mount callback.
 * treatResponse is called later with the reply and reports exactly one Response to the listener
 * per call.
 */
package br.com.alneno.indigo.lklib.commands.implementations

import android.util.Log
import br.com.alneno.indigo.lklib.commands.LKCommand
import br.com.alneno.indigo.lklib.entity.PermissionSettings
import br.com.alneno.indigo.lklib.message.LKMessageBufferParser
import br.com.alneno.indigo.lklib.message.LKMessageSource
import exceptions.MessageException
import message.RawMessageBuilder
import java.security.SecureRandom
import org.apache.commons.codec.binary.Hex

class LKAddPermissionCommand(_permissionSettings: PermissionSettings,
                             override val listener: Listener) : LKCommand() {

    private val permissionSettings = _permissionSettings
    private val addPermissionListener = listener

    companion object {

        val permissionTag = "PRMS".toByteArray()
    }

    enum class Response {
        ADD_PERMISSIONS_SUCCESS,
        PERMISSION_ALREADY_SET,
        PERMISSION_NOT_VALID,
        UNKNOWN
    }

    override fun treatResponse(response: ByteArray, responseSource: LKMessageSource) {
        val parser = LKMessageBufferParser.newInstance(response)
        // When the parser returns no four-byte tag, the fallback "ERRO" matches neither known tag
        // and is reported as UNKNOWN.
        val resTag = parser.getByteArray(4)?.let { String(it, Charsets.UTF_8) } ?: "ERRO"
        if (resTag == "OKOK") {
            addPermissionListener.onResponse(Response.ADD_PERMISSIONS_SUCCESS)
        } else if (resTag == "EPAS") {
            addPermissionListener.onResponse(Response.PERMISSION_ALREADY_SET)
        } else
            addPermissionListener.onResponse(Response.UNKNOWN)
    }

    override fun mountMessage(mountMessageCallback: MountMessageCallback) {
        // Four random bytes from SecureRandom are drawn anew on every mount, so two requests with
        // identical settings still produce different payloads.
        val salt = ByteArray(4)
        val rnd = SecureRandom()
        rnd.nextBytes(salt)

        val byteArrayTimes: ByteArray = permissionSettings.getByteArray()

        val adminKey: ByteArray? = device.adminKey
        val key: ByteArray? = device.key
        val rollCount = device.rollCount

        val builder = RawMessageBuilder(LKMessageSource.ADMIN)
        builder.adminKey = adminKey
        builder.userKey = key
        builder.rollCount = rollCount

        val taggedBuilder = builder.appendBytes(permissionTag)
        // The salt goes straight into the underlying buffer
        taggedBuilder.appendBytes(salt)
        val messageBuilder = taggedBuilder.appendInt(userId)
            .appendBytes(byteArrayTimes)

        try {
            val message = messageBuilder.build()

            val encoded = Hex.encodeHex(message)
            Log.d("LKLIB/MessageFinal", String(encoded))

            commandData = message
            mountMessageCallback.onMounted(message)
        } catch (exception: MessageException) {
            mountMessageCallback.onError()
            addPermissionListener.onError(LKCommand.Error.INVALID_REQUEST)
        }
    }

    interface Listener : LKCommand.LKCommandListener {
        fun onResponse(response: LKAddPermissionCommand.Response)
    }
}
