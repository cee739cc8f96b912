package tlv

import android.util.Log

import java.util.Arrays

/**
 * Record layout is [length][type][value], where length covers the type byte plus the value.
 */
internal object TlvParser {

    // Walks length-type-value records, where the length byte counts the type byte plus the value.
    fun extractValue(bytes: ByteArray, type: Int): ByteArray? {
        var index = 0
        // Stops once fewer than two bytes remain, so both the length and the type byte can be
        // read.
        while (index + 1 < bytes.size) {
            val length = bytes[index].toInt() and 0xFF
            // A zero length ends the scan; any bytes after it are ignored.
            if (length == 0) {
                break
            }
            val typeIndex = index + 1
            // Compared as a signed byte, so callers ask for type 0xFF as -1.
            val typeValue = bytes[typeIndex].toInt()
            if (typeValue == type) {
                var bytesArray: ByteArray? = null
                if (typeIndex + length <= bytes.size) {
                    // Copies length - 1 value bytes. For example, [3, 9, 'a', 'b'] with type 9
                    // yields "ab".
                    bytesArray = Arrays.copyOfRange(bytes, typeIndex + 1, typeIndex + length)
                } else {
                    Log.d("LKLIB","The advertised packet seems to be malformed. The expected type $type has length $length but" +
                            "the packet does not have enough size to store it.")
                }

                // Returns null when the record does not fit in the packet.
                return bytesArray
            } else {
                // The next record starts after the length byte plus the length bytes it announces.
                index = typeIndex + length
            }
        }

        return null
    }
}
