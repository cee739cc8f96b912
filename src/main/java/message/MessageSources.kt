/*
 * Maps a frame's first byte to its message source: 0 to 3 give SERVER, USER, ADMIN and PUBLIC,
 * while null, empty input or any other byte, half sources included, give null.
 */
package message

import br.com.alneno.indigo.lklib.message.LKMessageSource

object MessageSources {
    @JvmStatic
    fun sourceFromBytes(bs: ByteArray?): LKMessageSource? {
        if (bs != null && !bs.isEmpty()) {
            val firstByte = bs[0]

            return when {
                firstByte.toInt() == 0 -> LKMessageSource.SERVER
                firstByte.toInt() == 1 -> LKMessageSource.USER
                firstByte.toInt() == 2 -> LKMessageSource.ADMIN
                firstByte.toInt() == 3 -> LKMessageSource.PUBLIC
                else -> null
            }
        }

        return null
    }
}
