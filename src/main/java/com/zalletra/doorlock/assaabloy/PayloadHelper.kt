package com.zalletra.doorlock.assaabloy

/**
 * Reads the status payload a lock sends back when the reader connection closes.
 */
object PayloadHelper {

    /** Status byte of an opening the lock granted. */
    const val STATUS_UNLOCKED: Byte = 0x00

    object ByteArrayHelper {
        /**
         * The first byte of the payload is the lock's status: only STATUS_UNLOCKED means the door
         * was unlocked; an empty payload carries no status and is not an unlock.
         */
        fun didUnlock(payload: ByteArray): Boolean = payload.isNotEmpty() && payload[0] == STATUS_UNLOCKED
    }
}
