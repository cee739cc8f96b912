/*
 * Round-trips a value through the crypto object that KeystoreCryptoFactory returns, after
 * AndroidKeyStoreStandIn is installed.
 */
package com.prilero.androidkeystore

import com.prilero.androidkeystore.android.crypto.KeystoreCryptoFactory
import devicekeystore.AndroidKeyStoreStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class KeystoreCryptoTest {

    @Test
    fun encryptsAndDecryptsAValue() {
        // Installed before the factory is asked for its crypto, so everything after it runs with
        // it in place.
        AndroidKeyStoreStandIn.install()
        val crypto = KeystoreCryptoFactory.get(RuntimeEnvironment.getApplication())
        // The alias has to exist before encrypt and decrypt use it, and both are given the same
        // alias.
        crypto.create_key_if_not_available("stays")
        // Longer than one RSA block, so the value is split and joined again.
        val value = "{\"reservation\":\"R-1234\",\"guest\":\"" + "x".repeat(400) + "\"}"

        val encrypted = crypto.encrypt("stays", value)

        // The ciphertext must differ from the input, and decrypting it must give back the exact
        // original after the split and join.
        assertNotEquals(value, encrypted)
        assertEquals(value, crypto.decrypt("stays", encrypted))
    }
}
