/*
 * Returns an RSA/ECB/PKCS1Padding cipher without naming a provider, unlike CipherJB.
 */
package com.prilero.androidkeystore.android.crypto.ciper

import javax.crypto.Cipher

object CipherMM {
    fun get(): Cipher {
        return Cipher.getInstance("RSA/ECB/PKCS1Padding")
    }
}
