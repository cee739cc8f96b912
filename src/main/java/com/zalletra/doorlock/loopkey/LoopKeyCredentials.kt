/*
 * Holds a lock serial plus optional admin and user keys as byte arrays, overriding data-class
 * equality so instances match when their array contents match.
 */
package com.zalletra.doorlock.loopkey

data class LoopKeyCredentials(
    val serial: ByteArray,
    val adminKey: ByteArray?,
    val userKey: ByteArray?
) {

    // Arrays are compared by content, not by reference
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as LoopKeyCredentials

        if (!serial.contentEquals(other.serial)) return false
        // Two null admin keys count as equal, while a null on only one side makes the objects
        // unequal; user keys follow the same rule.
        if (adminKey != null) {
            if (other.adminKey == null) return false
            if (!adminKey.contentEquals(other.adminKey)) return false
        } else if (other.adminKey != null) return false
        if (userKey != null) {
            if (other.userKey == null) return false
            if (!userKey.contentEquals(other.userKey)) return false
        } else if (other.userKey != null) return false

        return true
    }

    override fun hashCode(): Int {
        var result = serial.contentHashCode()
        // Each field is folded in with multiplier 31 and a null key adds 0, so instances equal
        // under equals hash alike.
        result = 31 * result + (adminKey?.contentHashCode() ?: 0)
        result = 31 * result + (userKey?.contentHashCode() ?: 0)
        return result
    }
}
