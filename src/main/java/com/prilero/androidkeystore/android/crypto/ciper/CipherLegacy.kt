/*
 * Returns an AES/CBC/PKCS5Padding cipher from the default provider selection.
 */
package com.prilero.androidkeystore.android.crypto.ciper

import javax.crypto.Cipher

object CipherLegacy {
    fun get(): Cipher {
        return Cipher.getInstance("AES/CBC/PKCS5Padding")
    }
}
