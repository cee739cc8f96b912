/*
 * Builds an RSA/ECB/PKCS1Padding cipher pinned to the AndroidOpenSSL provider.
 */
package com.prilero.androidkeystore.android.crypto.ciper

import javax.crypto.Cipher

object CipherJB {
    fun get(): Cipher {
        return Cipher.getInstance("RSA/ECB/PKCS1Padding", "AndroidOpenSSL")
    }
}
