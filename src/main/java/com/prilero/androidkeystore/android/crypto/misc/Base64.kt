/*
 * Encodes and decodes Base64 through android.util.Base64 with NO_WRAP, so encoded output has no
 * line breaks.
 */
package com.prilero.androidkeystore.android.crypto.misc

object Base64 {

    fun to(bytes: ByteArray): String = android.util.Base64.encodeToString(bytes, android.util.Base64.NO_WRAP)
    fun from(base64: String): ByteArray = android.util.Base64.decode(base64, android.util.Base64.NO_WRAP)
}
