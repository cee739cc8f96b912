/*
 * Exercises the unlock command end to end, with a MockWebServer acting as the signing server.
 * setUp installs the library, points LKNetworkDataRepository at the server and sets the token its
 * dispatcher demands. The first test mounts a message over the network and decrypts it, the second
 * feeds hand-built replies into treatResponse, and the third alters single bytes and expects
 * MessageParseException. doorKey and rollCount are shared by the server, the command and the
 * checks, so all of them must agree for decryption to succeed.
 */
package br.com.alneno.indigo.lklib

import android.util.Base64
import app.errors.MessageParseException
import br.com.alneno.indigo.lklib.commands.LKCommand
import br.com.alneno.indigo.lklib.commands.LKCommandRepository
import br.com.alneno.indigo.lklib.commands.implementations.LKUnlockCommand
import br.com.alneno.indigo.lklib.entity.LKCommDevice
import br.com.alneno.indigo.lklib.message.LKMessageSource
import br.com.alneno.indigo.lklib.network.LKNetworkDataRepository
import br.com.alneno.speck.Speck
import message.PublicMessage
import message.RawMessageBuilder
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * The guest's door key: the unlock command is signed by the lock server, written to the lock as an
 * encrypted, checksummed message, and the lock's reply is read back into the command's result.
 */
@RunWith(RobolectricTestRunner::class)
class LoopKeyUnlockTest {

    /**
     * A fixed 32 bytes, the same on every run. The dispatcher signs with it and the tests decrypt
     * with it.
     */
    private val doorKey = ByteArray(32) { (it * 7 + 3).toByte() }
    private val server = MockWebServer()
    /**
     * Computed once per test instance and shared by the device, the built replies and every
     * decryption.
     */
    private val rollCount = encryptedRollCount(doorKey, userRoll = 3, adminRoll = 5)

    @Before
    fun setUp() {
        LKLib.install(RuntimeEnvironment.getApplication())
        // The lock server signs for the door it knows the key of, the way the lock expects it.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // Any other token gets 401, so a command that omits this authorization header
                // mounts no message.
                if (request.getHeader("authorization") != "guest-token") return MockResponse().setResponseCode(401)
                val url = request.requestUrl!!
                // Only id 42 is accepted, the id given to the device in the first test.
                if (url.encodedPath != "/door/sign/unlock" || url.queryParameter("id") != "42") return MockResponse().setResponseCode(404)
                val signed = RawMessageBuilder(LKMessageSource.USER).apply {
                    userKey = doorKey
                    // The roll count the command sent, Base64 without line breaks, is used for
                    // encryption. It must therefore equal the device's rollCount for the test's
                    // decryption to work.
                    this.rollCount = Base64.decode(url.queryParameter("rollCount"), Base64.NO_WRAP)
                }.appendBytes("UNLK".toByteArray()).appendInt(9).build()
                return MockResponse().setBody("{\"signedMessage\":\"${Base64.encodeToString(signed, Base64.NO_WRAP)}\",\"waitingResponseId\":null}")
            }
        }
        server.start()
        LKNetworkDataRepository.endpointUrl = server.url("/").toString()
        LKNetworkDataRepository.authorizationToken = "guest-token"
    }

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun guestUnlockIsSignedEncryptedAndChecksummed() {
        val command = LKCommandRepository.createUnlockCommand(RecordingListener())
        command.device = LKCommDevice(byteArrayOf(1, 2, 3)).apply { id = 42; rollCount = this@LoopKeyUnlockTest.rollCount }
        command.userId = 9

        // mountMessage finishes asynchronously after the HTTP call. onError also counts down, so
        // the wait ends and the null result fails below.
        val mounted = CountDownLatch(1)
        var result: ByteArray? = null
        command.mountMessage(object : LKCommand.MountMessageCallback {
            override fun onMounted(message: ByteArray?) { result = message; mounted.countDown() }
            override fun onError() { mounted.countDown() }
        })
        assertTrue(mounted.await(10, TimeUnit.SECONDS))

        val written = result ?: error("no message was mounted")
        assertArrayEquals(written, command.commandData)
        assertEquals(1, written[0].toInt()) // USER source
        val payload = PublicMessage(written).decryptAsUser(doorKey, rollCount)
        assertEquals("UNLK", String(payload.copyOfRange(0, 4)))
        assertEquals(9, ByteBuffer.wrap(payload, 4, 4).order(ByteOrder.LITTLE_ENDIAN).int)
    }

    @Test
    fun lockReplyIsParsedIntoTheResult() {
        val listener = RecordingListener()
        val command = LKCommandRepository.createUnlockCommand(listener)

        // Builds a reply encrypted with the same key and roll count, then hands its decrypted
        // payload and its source to treatResponse.
        fun reply(status: String) {
            val fromLock = RawMessageBuilder(LKMessageSource.USER).apply {
                userKey = doorKey
                this.rollCount = this@LoopKeyUnlockTest.rollCount
            }.appendBytes(status.toByteArray()).build()
            val message = PublicMessage(fromLock)
            command.treatResponse(message.decryptAsUser(doorKey, rollCount), message.source)
        }

        reply("OKOK")
        reply("EDOP")
        reply("OKTM")
        // Responses are recorded in arrival order, and the list is compared whole, so both count
        // and order matter.
        assertEquals(listOf(LKUnlockCommand.Response.UNLOCKED, LKUnlockCommand.Response.ALREADY_OPEN,
            LKUnlockCommand.Response.UNLOCKED, LKUnlockCommand.Response.ALREADY_OPEN), listener.responses)

        // A two-byte payload, shorter than the four-byte statuses above, must be reported as
        // INVALID_RESPONSE through onError.
        command.treatResponse(byteArrayOf(1, 2), LKMessageSource.USER)
        assertEquals(listOf(LKCommand.Error.INVALID_RESPONSE), listener.errors)
    }

    @Test
    fun wrongChecksumIsRefused() {
        // No user key is set for this PUBLIC message, so getPayload reads it without decryption.
        val public = RawMessageBuilder(LKMessageSource.PUBLIC).appendBytes("VERS".toByteArray()).build()
        assertEquals("VERS", String(PublicMessage(public).getPayload()))
        // Changing one byte after building must make parsing throw.
        public[2] = (public[2] + 1).toByte()
        assertRefused { PublicMessage(public).getPayload() }

        val encrypted = RawMessageBuilder(LKMessageSource.USER).apply {
            userKey = doorKey
            this.rollCount = this@LoopKeyUnlockTest.rollCount
        }.appendBytes("OKOK".toByteArray()).build()
        // The same check for an encrypted message, this time altering its last byte.
        encrypted[encrypted.size - 1] = (encrypted[encrypted.size - 1] + 1).toByte()
        assertRefused { PublicMessage(encrypted).decryptAsUser(doorKey, rollCount) }
    }

    /**
     * Passes only on MessageParseException. The AssertionError from fail, and any other exception,
     * escape and fail the test.
     */
    private fun assertRefused(block: () -> Unit) {
        try {
            block()
            fail("the message was accepted")
        } catch (expected: MessageParseException) {
        }
    }

    /**
     * Collects callbacks so the tests can compare them as lists.
     */
    private class RecordingListener : LKUnlockCommand.Listener {
        val responses = mutableListOf<LKUnlockCommand.Response>()
        val errors = mutableListOf<LKCommand.Error>()
        override fun onResponse(response: LKUnlockCommand.Response) { responses += response }
        override fun onError(error: LKCommand.Error) { errors += error }
    }

    /** The lock keeps the user's and the admin's roll counts encrypted with the door key. */
    private fun encryptedRollCount(key: ByteArray, userRoll: Int, adminRoll: Int): ByteArray {
        // User roll, then admin roll, four little-endian bytes each, making 8 bytes.
        val plain = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putInt(userRoll).putInt(adminRoll).array()
        // Sized for the 8-byte plain text after PKCS7 padding to one 16-byte block.
        val out = ByteArray(16)
        Speck().speck256_encrypt_cbc_pkcs7(key, ByteArray(16), plain, out)
        return out
    }
}
