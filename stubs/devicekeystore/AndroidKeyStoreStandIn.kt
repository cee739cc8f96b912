// Stand-in for the device's "AndroidKeyStore" JCA provider (the phone's key store service), which
// Robolectric does not have. It keeps RSA key pairs in memory under their alias: "RSA" key pair
// generation takes the alias and key size from KeyGenParameterSpec or KeyPairGeneratorSpec, and
// the KeyStore gives back the private key and a certificate carrying the public key.
// The host that runs the app (the tests, the start command) installs it with install().
package devicekeystore

import android.security.KeyPairGeneratorSpec
import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.KeyPairGeneratorSpi
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.PublicKey
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration

class AndroidKeyStoreStandIn : Provider("AndroidKeyStore", "1.0", "In-memory stand-in for the device key store") {

    init {
        put("KeyStore.AndroidKeyStore", Store::class.java.name)
        put("KeyPairGenerator.RSA", Generator::class.java.name)
    }

    class Store : KeyStoreSpi() {
        override fun engineGetKey(alias: String, password: CharArray?): Key? = pairs[alias]?.private
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = engineGetCertificate(alias)?.let { arrayOf(it) }
        override fun engineGetCertificate(alias: String): Certificate? = pairs[alias]?.let { PublicKeyCertificate(it.public) }
        /**
         * Gives the current time on each call, not the time the pair was made, as the Android key
         * store does.
         */
        override fun engineGetCreationDate(alias: String): Date? = if (pairs.containsKey(alias)) Date() else null
        /**
         * Putting keys or certificates in from outside is refused here, while the Android key
         * store accepts imported key and certificate entries.
         */
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) =
            throw UnsupportedOperationException("keys are made by the key pair generator")
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) =
            throw UnsupportedOperationException("keys are made by the key pair generator")
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) =
            throw UnsupportedOperationException("keys are made by the key pair generator")
        override fun engineDeleteEntry(alias: String) { pairs.remove(alias) }
        override fun engineAliases(): Enumeration<String> = Collections.enumeration(pairs.keys.toList())
        override fun engineContainsAlias(alias: String): Boolean = pairs.containsKey(alias)
        override fun engineSize(): Int = pairs.size
        override fun engineIsKeyEntry(alias: String): Boolean = pairs.containsKey(alias)
        override fun engineIsCertificateEntry(alias: String): Boolean = false
        override fun engineGetCertificateAlias(cert: Certificate): String? = pairs.entries.firstOrNull { it.value.public == cert.publicKey }?.key
        override fun engineStore(stream: OutputStream?, password: CharArray?) {}
        override fun engineLoad(stream: InputStream?, password: CharArray?) {}
    }

    class Generator : KeyPairGeneratorSpi() {
        private var alias: String? = null
        private var keySize = 2048

        override fun initialize(keysize: Int, random: SecureRandom?) { keySize = keysize }

        /**
         * Only the alias and key size are taken; the spec's other settings, such as purposes and
         * user authentication, are not enforced as they are on a device.
         */
        override fun initialize(params: AlgorithmParameterSpec, random: SecureRandom?) {
            when (params) {
                is KeyGenParameterSpec -> { alias = params.keystoreAlias; if (params.keySize > 0) keySize = params.keySize }
                is KeyPairGeneratorSpec -> { alias = params.keystoreAlias; if (params.keySize > 0) keySize = params.keySize }
            }
        }

        override fun generateKeyPair(): KeyPair {
            val pair = KeyPairGenerator.getInstance("RSA").apply { initialize(keySize) }.generateKeyPair()
            alias?.let { pairs[it] = pair }
            return pair
        }
    }

    private class PublicKeyCertificate(private val key: PublicKey) : Certificate("X.509") {
        override fun getEncoded(): ByteArray = key.encoded
        override fun verify(key: PublicKey) {}
        override fun verify(key: PublicKey, sigProvider: String) {}
        override fun toString(): String = "stand-in certificate of $key"
        override fun getPublicKey(): PublicKey = key
    }

    companion object {
        private val pairs = Collections.synchronizedMap(mutableMapOf<String, KeyPair>())

        fun install() {
            if (Security.getProvider("AndroidKeyStore") == null) Security.addProvider(AndroidKeyStoreStandIn())
        }
    }
}
