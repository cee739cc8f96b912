/*
 * Decrypts Speck-256 CBC data with PKCS7 padding using a fixed IV, and returns only the decrypted
 * bytes, or null when the library reports none.
 */
package app.crypto

import br.com.alneno.speck.Speck

object SpeckCipher {

    val speck = Speck()

    val iv = byteArrayOf(0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0)

    @JvmStatic
    fun decrypt(key: ByteArray?, cipherText: ByteArray): ByteArray? {
        val array = ByteArray(cipherText.size)
        var result: ByteArray? = null

        val bytesDecrypted = speck.speck256_decrypt_cbc_pkcs7(key, iv, cipherText, array)

        if (bytesDecrypted > 0) {
            result = ByteArray(bytesDecrypted)
            System.arraycopy(array, 0, result, 0, bytesDecrypted)
        }

        return result
    }
}
