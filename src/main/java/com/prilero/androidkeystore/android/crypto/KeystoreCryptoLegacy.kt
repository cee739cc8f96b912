package com.prilero.androidkeystore.android.crypto

import android.content.Context
import com.prilero.androidkeystore.android.crypto.ciper.CipherLegacy
import com.prilero.androidkeystore.android.crypto.misc.Base64
import java.security.KeyStoreException
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * For releases without an AndroidKeyStore: AES keys kept Base64-encoded in the app's private
 * preferences, one per alias. The ciphertext is the IV followed by the AES/CBC output.
 */
class KeystoreCryptoLegacy(context: Context) : KeystoreCrypto {

    private val preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    override fun create_key_if_not_available(alias: String) {
        if (preferences.contains(alias)) return
        val key = KeyGenerator.getInstance(KEY_ALGORITHM).apply { init(KEY_SIZE_BITS) }.generateKey()
        preferences.edit().putString(alias, Base64.to(key.encoded)).commit()
    }

    @Throws(KeyStoreException::class)
    override fun encrypt(alias: String, plaintext: String): String {
        val cipher = CipherLegacy.get()
        cipher.init(Cipher.ENCRYPT_MODE, key(alias))
        val iv = cipher.iv
        return Base64.to(iv + cipher.doFinal(plaintext.toByteArray(Charsets.UTF_8)))
    }

    @Throws(KeyStoreException::class)
    override fun decrypt(alias: String, ciphertext: String): String {
        val cipher = CipherLegacy.get()
        val input = Base64.from(ciphertext)
        val ivSize = cipher.blockSize
        cipher.init(Cipher.DECRYPT_MODE, key(alias), IvParameterSpec(input, 0, ivSize))
        return String(cipher.doFinal(input, ivSize, input.size - ivSize), Charsets.UTF_8)
    }

    @Throws(KeyStoreException::class)
    private fun key(alias: String): SecretKey {
        val encoded = preferences.getString(alias, null) ?: throw KeyStoreException("No key under alias $alias")
        return SecretKeySpec(Base64.from(encoded), KEY_ALGORITHM)
    }

    companion object {
        private const val PREFERENCES_NAME = "com.prilero.androidkeystore.legacy_keys"
        private const val KEY_ALGORITHM = "AES"
        private const val KEY_SIZE_BITS = 256
    }
}
