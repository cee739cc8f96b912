/*
 * Computes CRC-16 with polynomial 0x1021 and start value 0xFFFF, feeding each byte's bits high to
 * low, and returns it byte-swapped.
 */
package app.crypto

object Crc16 {

    @JvmStatic
    fun checksum(message: ByteArray): Short {
        var crc = 0xFFFF

        for (oneByte in message) {
            for (i in 0..7) {
                val bit = (oneByte.toInt() shr (7 - i) and 1) == 1
                val c15 = (crc shr 15 and 1) == 1
                // Bits beyond bit 15 are ignored here and masked off on return.
                crc = crc shl 1
                if (c15.xor(bit))
                    crc = crc xor 0x1021
            }
        }

        return (crc and 0xFFFF).toShort().rotateBytes()
    }

    // Swaps the high and low byte
    private fun Short.rotateBytes(): Short {
        return this.rotateRight(8)
    }
}
