/*
 * Exercises the Log facade's two switches. Console logging is observed through Robolectric's
 * ShadowLog, and remote logging through the file a TimberRemoteTree for the same device writes.
 * Each step sets a switch, logs under a fresh tag so that earlier entries don't count, and checks
 * where the message landed. tearDown turns both switches off so their static state does not carry
 * into other tests.
 */
package com.renleren.common.utils

import com.nostra13.universalimageloader.core.assist.FailReason
import com.renleren.common.CFApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class LogTest {

    /**
     * Only the device details matter here; this one object both locates the remote file and turns
     * remote logging on.
     */
    private val device = DeviceDetails("dev-1", "35", "m", "b", "d", "model", "app", "1.0", 1, null)

    @After
    fun tearDown() {
        Log.setConsoleLogging(false)
        Log.removeTimberRemoteLogger()
    }

    @Test
    fun consoleAndRemoteSwitchesRouteTheMessage() {
        // Stored before any tree is built or anything is logged, so code that reads CFApp's
        // context gets the test application.
        CFApp.setStoredContext(RuntimeEnvironment.getApplication())
        // This tree is built only to learn which file remote entries go to; nothing is logged
        // through it.
        val remoteFile = TimberRemoteTree(device).file
        fun console(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }

        Log.setConsoleLogging(false)
        Log.d("T1", "quiet")
        assertTrue(console("T1").isEmpty())

        Log.setConsoleLogging(true)
        Log.d("T2", "loud")
        assertEquals(listOf("loud"), console("T2"))

        // Remote off: a remote entry reaches the console only.
        Log.r("T3", "not sent")
        assertFalse(remoteFile.exists())

        // The call toggles remote logging and returns the new state: true here turns it on, and
        // the same call further down returns false and turns it off.
        assertTrue(Log.switchTimberRemoteLogging(device))
        Log.setConsoleLogging(false)
        Log.r("T4", "sent")
        Log.d("T4", "debug stays local")
        val lines = remoteFile.readLines()
        // Exactly one line, because the debug entry stays out of the remote file even while remote
        // logging is on.
        assertEquals(1, lines.size)
        assertTrue(lines[0], lines[0].contains("\"tag\":\"T4\"") && lines[0].contains("\"message\":\"sent\""))
        assertTrue(console("T4").isEmpty())

        assertFalse(Log.switchTimberRemoteLogging(device))
        Log.r("T5", "after switch off")
        assertEquals(1, remoteFile.readLines().size)

        // An image failure that comes without a cause, as a network-denied one does, is logged.
        Log.setConsoleLogging(true)
        ImageLoadingErrorLogger.log("T6", "https://img.example/1.png", FailReason(FailReason.FailType.NETWORK_DENIED, null))
        assertEquals(1, console("T6").size)
    }
}
