package com.prilero.androidkeystore.android.crypto

import android.content.Context
import android.security.KeyPairGeneratorSpec
import com.prilero.androidkeystore.android.crypto.ciper.CipherJB
import com.prilero.androidkeystore.android.crypto.misc.Base64
import java.io.ByteArrayOutputStream
import java.math.BigInteger
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.PrivateKey
import java.security.interfaces.RSAPublicKey
import java.util.Calendar
import javax.crypto.Cipher
import javax.security.auth.x500.X500Principal

/**
 * RSA key pairs in the AndroidKeyStore, generated with KeyPairGeneratorSpec. The plaintext's UTF-8
 * bytes are encrypted with the public key in blocks of at most the key size less the 11 bytes of
 * PKCS#1 padding; the ciphertext is the concatenated key-size blocks.
 */
open class KeystoreCryptoJB(protected val context: Context) : KeystoreCrypto {

    protected val keyStore: KeyStore by lazy { KeyStore.getInstance(ANDROID_KEY_STORE).apply { load(null) } }

    protected open fun cipher(): Cipher = CipherJB.get()

    protected open fun generateKeyPair(alias: String) {
        val start = Calendar.getInstance()
        val end = Calendar.getInstance().apply { add(Calendar.YEAR, KEY_VALIDITY_YEARS) }
        val spec = KeyPairGeneratorSpec.Builder(context)
                .setAlias(alias)
                .setSubject(X500Principal("CN=$alias"))
                .setSerialNumber(BigInteger.ONE)
                .setStartDate(start.time)
                .setEndDate(end.time)
                .build()
        KeyPairGenerator.getInstance("RSA", ANDROID_KEY_STORE).apply { initialize(spec) }.generateKeyPair()
    }

    override fun create_key_if_not_available(alias: String) {
        if (!keyStore.containsAlias(alias)) generateKeyPair(alias)
    }

    @Throws(KeyStoreException::class)
    override fun encrypt(alias: String, plaintext: String): String {
        val publicKey = publicKey(alias)
        val cipher = cipher()
        val blockSize = keySizeBytes(publicKey) - PKCS1_PADDING_BYTES
        val input = plaintext.toByteArray(Charsets.UTF_8)
        val output = ByteArrayOutputStream()
        var offset = 0
        do {
            val length = minOf(blockSize, input.size - offset)
            cipher.init(Cipher.ENCRYPT_MODE, publicKey)
            output.write(cipher.doFinal(input, offset, length))
            offset += length
        } while (offset < input.size)
        return Base64.to(output.toByteArray())
    }

    @Throws(KeyStoreException::class)
    override fun decrypt(alias: String, ciphertext: String): String {
        val privateKey = keyStore.getKey(alias, null) as? PrivateKey
                ?: throw KeyStoreException("No private key under alias $alias")
        val cipher = cipher()
        val blockSize = keySizeBytes(publicKey(alias))
        val input = Base64.from(ciphertext)
        val output = ByteArrayOutputStream()
        var offset = 0
        while (offset < input.size) {
            cipher.init(Cipher.DECRYPT_MODE, privateKey)
            output.write(cipher.doFinal(input, offset, minOf(blockSize, input.size - offset)))
            offset += blockSize
        }
        return String(output.toByteArray(), Charsets.UTF_8)
    }

    @Throws(KeyStoreException::class)
    private fun publicKey(alias: String): RSAPublicKey =
            keyStore.getCertificate(alias)?.publicKey as? RSAPublicKey
                    ?: throw KeyStoreException("No RSA key under alias $alias")

    private fun keySizeBytes(key: RSAPublicKey): Int = (key.modulus.bitLength() + 7) / 8

    companion object {
        const val ANDROID_KEY_STORE = "AndroidKeyStore"
        private const val PKCS1_PADDING_BYTES = 11
        private const val KEY_VALIDITY_YEARS = 30
    }
}
