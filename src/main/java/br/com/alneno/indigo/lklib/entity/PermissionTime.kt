/*
 * Holds an hour and a minute and serializes them as two bytes, hour first; PermissionSettings
 * embeds this form for its start and end times.
 */
package br.com.alneno.indigo.lklib.entity

import java.io.ByteArrayOutputStream

class PermissionTime(_hour: Byte, _minute: Byte): Cloneable {
    private val hour: Byte = _hour
    private val minute: Byte = _minute

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    fun getByteArray(): ByteArray {
        var byteStream = ByteArrayOutputStream()
        byteStream.write(hour.toInt())
        byteStream.write(minute.toInt())
        return byteStream.toByteArray()
    }
}
