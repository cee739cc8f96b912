/*
 * Wraps a source-tagged frame into an authenticated cipher frame and back. encrypt keeps the first
 * byte in clear, encrypts the rest through SpeckCipher's CBC/PKCS7 routine and appends an
 * HMAC-SHA256 over source plus ciphertext; decrypt splits that layout, recomputes the tag with
 * computeHmac and only then decrypts. The HMAC key is the cipher key hashed with SHA-256 a number
 * of times taken from the roll count, so both sides need the same keys and roll count.
 */
package message

import app.crypto.SpeckCipher
import exceptions.MessageException
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.security.InvalidKeyException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

object MessageCrypto {
    @JvmStatic
    @Throws(MessageException::class)
    fun encrypt(message: ByteArray, cipherKey: ByteArray, userKey: ByteArray, rollCount: ByteArray): ByteArray {
        val source: Byte
        val payload: ByteArray

        try {
            source = message[0]
            payload = message.copyOfRange(1, message.size)
        } catch (ex: Exception) {
            ex.printStackTrace()
            throw MessageException("Error while building the cypher text because the input message is null or empty.")
        }

        // PKCS7 always adds one to sixteen bytes, so the buffer rounds up to the next full block:
        // 20 payload bytes need 32, and 32 need 48.
        val cypherBuffer = ByteArray((payload.size / 16 + 1) * 16)
        // A non-positive return from the cipher routine counts as failure and is raised as
        // MessageException.
        val cypherText: ByteArray = (if (SpeckCipher.speck.speck256_encrypt_cbc_pkcs7(cipherKey, SpeckCipher.iv, payload, cypherBuffer) <= 0) null else cypherBuffer)
            ?: throw MessageException("Error while building the cypher text.")
        val hash: ByteArray = computeHmac(source, userKey, cipherKey, cypherText, rollCount)
        val outputStream = ByteArrayOutputStream()

        outputStream.write(source.toInt())
        outputStream.write(cypherText, 0, cypherText.size)
        outputStream.write(hash, 0, hash.size)

        return outputStream.toByteArray()
    }

    /*
    This method is used to compute the hmac for the encrypted message.
    It is also used to compute the hmac for the decrypted message.
     */
    @Throws(MessageException::class)
    fun computeHmac(source: Byte, userKey: ByteArray, initialKey: ByteArray, data: ByteArray, rollCount: ByteArray): ByteArray {
        val messageProcessBuilder = ByteArrayOutputStream()
        var rollCountDecimal: Int
        var keyAfterRoll: ByteArray = initialKey

        messageProcessBuilder.write(source.toInt())
        messageProcessBuilder.write(data, 0, data.size)
        val message = messageProcessBuilder.toByteArray()

        // Reads the first four bytes of rollCount as a little-endian int; e.g. 03 00 00 00 gives
        // 3.
        rollCountDecimal = ByteBuffer.wrap(rollCount).order(ByteOrder.LITTLE_ENDIAN).int

        // Source ids: SERVER 0, USER 1, ADMIN 2, PUBLIC 3, HALF_SERVER 4, HALF_USER 5, HALF_ADMIN 6
        if (source.toInt() != 5 && source.toInt() != 6 && rollCountDecimal != 0) {
            // For sources other than ids 5 and 6, a nonzero value means rollCount is ciphertext
            // under userKey, whose plaintext holds the USER count in bytes 0-3 and the count for
            // other sources in bytes 4-7.
            val tempDecryptedBytes: ByteArray? = SpeckCipher.decrypt(userKey, rollCount)

            if (tempDecryptedBytes == null || tempDecryptedBytes.size < Integer.SIZE / 8)
                throw MessageException("Error while decrypting the roll count.")

            val rollCountBytes = ByteArray(4)

            if (source.toInt() == 1)
                System.arraycopy(tempDecryptedBytes, 0, rollCountBytes, 0, Integer.SIZE / 8)
            else
                System.arraycopy(tempDecryptedBytes, Integer.SIZE / 8, rollCountBytes, 0, Integer.SIZE / 8)
            rollCountDecimal = ByteBuffer.wrap(rollCountBytes).order(ByteOrder.LITTLE_ENDIAN).int
        }

        try {
            val digest: MessageDigest = MessageDigest.getInstance("SHA-256")

            // Chains SHA-256 over the key that many times, e.g. 3 gives
            // SHA256(SHA256(SHA256(initialKey))); zero or negative keeps initialKey.
            if (rollCountDecimal > 0) {
                var i = 0
                do {
                    i++
                    keyAfterRoll = digest.digest(keyAfterRoll)
                } while (i < rollCountDecimal)
            }
        } catch (e: NoSuchAlgorithmException) {
            throw AssertionError("SHA-256 does not exist")
        }

        try {
            val sha256_HMAC = Mac.getInstance("HmacSHA256")
            val secret_key = SecretKeySpec(keyAfterRoll, "HmacSHA256")
            sha256_HMAC.init(secret_key)
            // The 32-byte tag covers the source byte followed by data, which is why decrypt takes
            // the last 32 bytes as the tag.
            return sha256_HMAC.doFinal(message)
        } catch (e: NoSuchAlgorithmException) {
            throw AssertionError("HmacSHA256 does not exist")
        } catch (e: InvalidKeyException) {
            e.printStackTrace()
            throw AssertionError("HmacSHA256 key is invalid")
        }
    }

    @JvmStatic
    @Throws(MessageException::class)
    fun decrypt(message: ByteArray, cipherKey: ByteArray, userKey: ByteArray, rollCount: ByteArray): ByteArray {
        // Expected layout is one source byte, ciphertext, then a 32-byte HMAC; inputs shorter than
        // 33 bytes make copyOfRange throw, which surfaces as MessageException.
        val hashIniciator = message.size - 32
        val source: Byte
        val cypherText: ByteArray
        val hash: ByteArray

        try {
            source = message[0]
            cypherText = message.copyOfRange(1, hashIniciator)
            hash = message.copyOfRange(hashIniciator, message.size)
        } catch (e: Exception) {
            throw MessageException("Failed to decrypt authenticated message because the input is null or empty.")
        }

        // The tag is checked before any decryption, so a frame with a wrong tag or keys is
        // rejected without reaching the cipher.
        val hmac = computeHmac(source, userKey, cipherKey, cypherText, rollCount)

        if (!hmac.contentEquals(hash)) {
            throw MessageException("HMAC mismatch while parsing authenticated message.")
        }

        return SpeckCipher.decrypt(cipherKey, cypherText) ?: throw MessageException("Failed to decrypt authenticated message.")
    }
}
