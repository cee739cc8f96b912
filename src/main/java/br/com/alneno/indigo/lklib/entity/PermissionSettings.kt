/*
 * Builds the binary record of one access permission for a lock device: its id, credential mode,
 * validity period, daily time window, weekday mask and flags. getByteArray packs these into a
 * fixed layout, using the little-endian helper and the two-byte form from PermissionTime. toString
 * prints the same bytes as hex for logging. Every field is set once at construction.
 */
package br.com.alneno.indigo.lklib.entity

import android.util.Log

import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder

class PermissionSettings(private val permissionId: Long, private val permissionMode: PermissionMode, _periodInit: Int,
                         _periodEnd: Int, _timeInit: PermissionTime, _timeEnd: PermissionTime,
                         _weekdays: Byte, _flags: PermissionFlags): Cloneable {

    /**
     * rawValue is the single byte that getByteArray writes for the mode and that getPermissionMode
     * returns.
     */
    enum class PermissionMode(val rawValue: Byte) {
        notValid(0x00.toByte()),
        card(0x01.toByte()),
        password(0x02.toByte()),
        bot(0x03.toByte()),
        password_otp(0x04.toByte()),
        qrCode(0x05.toByte()),
        app(0x06.toByte()),
        fingerprint(0x07.toByte())
    }

    public enum class PermissionFlags(val rawValue: Byte) {
        noFlags(0x00.toByte()),
        privacy(0x01.toByte())
    }

    private val periodInit: Int = _periodInit
    private val periodEnd: Int = _periodEnd
    private val timeInit: PermissionTime = _timeInit
    private val timeEnd: PermissionTime = _timeEnd
    private val weekdays: Byte = _weekdays
    private val flags: PermissionFlags = _flags


    /**
     * The lowest byte comes first, so 258 becomes 02 01 00 00.
     */
    fun Int.toLittleEndianBytes(): ByteArray {
        var returnBuffer = ByteBuffer.allocate(4)
        returnBuffer.order(ByteOrder.LITTLE_ENDIAN)
        returnBuffer.putInt(this)
        return returnBuffer.array()
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()

    }

    /**
     * The layout is 4 bytes of id, 1 of mode, 4 of periodInit, 4 of periodEnd, 2 of timeInit, 2 of
     * timeEnd, 1 of weekdays and 1 of flags, 19 bytes in total. On IOException only a debug line
     * is logged, and the bytes written up to that point are returned.
     */
    fun getByteArray(): ByteArray {
        var byteStream = ByteArrayOutputStream()
        var data = DataOutputStream(byteStream)
        try {
            // Only the low 32 bits of permissionId are sent, because the Long is narrowed to Int
            // first.
            data.write(permissionId.toInt().toLittleEndianBytes())
            // write(Int) keeps only the low 8 bits, so each single-value call here adds exactly
            // one byte.
            data.write(permissionMode.rawValue.toInt())
            data.write(periodInit.toLittleEndianBytes())
            data.write(periodEnd.toLittleEndianBytes())
            data.write(timeInit.getByteArray())
            data.write(timeEnd.getByteArray())
            data.write(weekdays.toInt())
            data.write(flags.rawValue.toInt())
        }catch (e: IOException) {
            Log.d("LKLIB","Error when copying byteArray to Stream")
        }

        return byteStream.toByteArray()
    }

    /**
     * These are the same four bytes that open getByteArray.
     */
    fun getPermissionId(): ByteArray {
        return permissionId.toInt().toLittleEndianBytes()
    }

    fun getPermissionMode(): Byte {
        return permissionMode.rawValue
    }

    override fun toString(): String {
        var msg = "Id: "
        msg += permissionId.toInt().toLittleEndianBytes().joinToString("") { "%02x".format(it) }
        msg += " | Mode: " + permissionMode.rawValue.toInt()
        msg += " | PeriodInit: " + periodInit.toLittleEndianBytes().joinToString("") { "%02x".format(it) }
        msg += " | PeriodEnd: " + periodEnd.toLittleEndianBytes().joinToString("") { "%02x".format(it) }
        msg += " | TimeInit: " + timeInit.getByteArray().joinToString("") { "%02x".format(it) }
        msg += " | TimeEnd: " + timeEnd.getByteArray().joinToString("") { "%02x".format(it) }
        msg += " | WeekDays: " + weekdays.toInt()
        msg += " | Flags: " + flags.rawValue.toInt()
        return msg
    }
}
