package com.prilero.androidkeystore.android.crypto

import java.security.KeyStoreException

/**
 * Encrypts and decrypts strings with keys kept under an alias. A key must exist before encrypt
 * (create_key_if_not_available); encrypt and decrypt throw KeyStoreException when it does not.
 * Ciphertexts are Base64 strings.
 */
interface KeystoreCrypto {

    /** Creates the key under alias unless one is already stored. */
    fun create_key_if_not_available(alias: String)

    @Throws(KeyStoreException::class)
    fun encrypt(alias: String, plaintext: String): String

    @Throws(KeyStoreException::class)
    fun decrypt(alias: String, ciphertext: String): String
}
