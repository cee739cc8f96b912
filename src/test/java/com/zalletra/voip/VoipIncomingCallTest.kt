package com.zalletra.voip

import android.content.Intent
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.plugin.common.MethodCall
import org.abtollc.sdk.AbtoPhone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VoipIncomingCallTest {

    /**
     * An incoming call's heads-up notification opens PhoneActivity, which registers the phone and
     * shows the Flutter incoming-call screen; the guest picks the call up and it connects. The
     * call itself names a bare SIP address, without a display name or angle brackets.
     */
    @Test
    fun incomingCallShowsThePhoneAndIsPickedUp() {
        val (run, home) = startWithThePhone()
        val caller = "Reception <sip:100@pbx.hotel.example>"
        // The push of a call starts the heads-up notification (no push receiver is in the tree).
        val ringing = Robolectric.buildService(HeadsUpNotificationService::class.java,
                Intent().putExtra(HeadsUpNotificationService.EXTRA_REMOTE_CONTACT, caller)).create().startCommand(0, 1).get()
        shadowOf(ringing).lastForegroundNotification.fullScreenIntent.send()
        run.until(PhoneActivity::class.java)
        val phone = AbtoPhone.init(home)
        run.until { phone.registrationRequests.isNotEmpty() }
        phone.registrarAnswered(200, "OK")
        assertEquals("/voip/incoming", run.until(FlutterActivity::class.java).route)

        val engine = FlutterEngineCache.getInstance().get("flutter_engine")!!
        val call = phone.incomingCall("sip:100@pbx.hotel.example")
        run.until { engine.dartExecutor.getCalls("VoipChannel/voip").count { it.method == "newCall" } == 2 }
        assertTrue(engine.dartExecutor.getCalls("VoipChannel/voip").last { it.method == "newCall" }.arguments.toString().contains("Label_wdaa_reception"))
        engine.dartExecutor.send("VoipChannel/voip", MethodCall("pickUpCall", null), null)
        run.until { phone.activeCalls.single { it.callId == call }.isConnected }
    }
}
