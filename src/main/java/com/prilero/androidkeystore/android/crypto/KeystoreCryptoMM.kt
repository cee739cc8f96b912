package com.prilero.androidkeystore.android.crypto

import android.content.Context
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import com.prilero.androidkeystore.android.crypto.ciper.CipherMM
import java.security.KeyPairGenerator
import javax.crypto.Cipher

/**
 * The same RSA scheme as KeystoreCryptoJB, with the key pair generated through
 * KeyGenParameterSpec and the cipher's provider left to default lookup.
 */
class KeystoreCryptoMM(context: Context) : KeystoreCryptoJB(context) {

    override fun cipher(): Cipher = CipherMM.get()

    override fun generateKeyPair(alias: String) {
        val spec = KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                .setKeySize(KEY_SIZE_BITS)
                .build()
        KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, ANDROID_KEY_STORE).apply { initialize(spec) }.generateKeyPair()
    }

    companion object {
        private const val KEY_SIZE_BITS = 2048
    }
}
