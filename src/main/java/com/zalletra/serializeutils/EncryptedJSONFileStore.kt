/*
 * Wraps JSONFileStore with encryption: toS lets the parent build JSON and then encrypts it with
 * the injected KeystoreCrypto under storeName, and fromS decrypts first before the parent parses
 * the result.
 */
package com.zalletra.serializeutils

import com.prilero.androidkeystore.android.crypto.KeystoreCrypto
import java.lang.reflect.Type
import java.security.KeyStoreException
import org.koin.standalone.KoinComponent
import org.koin.standalone.inject

class EncryptedJSONFileStore<T>(private val storeName: String, typeToken: Type) : JSONFileStore<T>(storeName, typeToken), KoinComponent {

    /**
     * Gives encrypted data its own file, storeName.json-encrypted, apart from a plain store with
     * the same name.
     */
    override val ext = "json-encrypted"

    val crypto: KeystoreCrypto by inject()

    @Throws(KeyStoreException::class)
    override fun fromS(s: String): T {
        val dec = crypto.decrypt(storeName, s)
        return super.fromS(dec)
    }

    override fun toS(v: T): String {
        val json = super.toS(v)
        // Runs before every encrypt so the first write to a new store has a storeName key.
        crypto.create_key_if_not_available(storeName)
        return crypto.encrypt(storeName, json)
    }
}
