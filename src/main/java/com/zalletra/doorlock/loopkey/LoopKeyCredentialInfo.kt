/*
 * Carries nullable string serial, admin and user keys, and room PIN.
 */
package com.zalletra.doorlock.loopkey

data class LoopKeyCredentialInfo(
    val serialKey: String?,
    val adminKey: String?,
    val userKey: String?,
    val roomPin: String?
)
