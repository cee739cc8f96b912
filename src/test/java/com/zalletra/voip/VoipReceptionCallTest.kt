package com.zalletra.voip

import com.zalletra.app.t
import com.zalletra.features.clickable
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.abtollc.sdk.AbtoPhone
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VoipReceptionCallTest {

    /**
     * The reception shortcut registers the phone with the room's extension; the Flutter reception
     * page's call dials the reception extension, and its hang-up ends the call; do not disturb
     * dials the PBX's code and is kept.
     */
    @Test
    fun callToReceptionRegistersDialsTheReceptionExtensionAndHangsUp() {
        val (run, home) = startWithThePhone()
        run.until { clickable(home, t("Label_wdaa_reception")) != null }
        clickable(home, t("Label_wdaa_reception"))!!.performClick()
        assertEquals("/voip/registering", run.until(FlutterActivity::class.java).route)
        val phone = AbtoPhone.init(home)
        run.until { phone.registrationRequests.isNotEmpty() }
        val account = phone.config.getAccount(phone.currentAccountId)
        assertEquals("201@pbx.hotel.example", "${account.sipUserName}@${account.sipDomain}")

        phone.registrarAnswered(200, "OK")
        val engine = FlutterEngineCache.getInstance().get("flutter_engine")!!
        run.until { engine.navigationChannel.route == "/voip/callreception" }
        engine.dartExecutor.send("VoipChannel/voip", MethodCall("callReception", null), null)
        assertEquals("100", phone.activeCalls.single().remoteContact)

        engine.dartExecutor.send("VoipChannel/voip", MethodCall("hangUp", null), null)
        run.until { phone.activeCalls.isEmpty() && engine.navigationChannel.route == "/exit" }

        // Do not disturb: its PBX code is dialled, and the option is kept for the Flutter side.
        engine.dartExecutor.send("VoipChannel/voip", MethodCall("setDoNotDisturbOption", true), null)
        assertEquals("*78", phone.activeCalls.single().remoteContact)
        var kept: Any? = null
        engine.dartExecutor.send("VoipChannel/voip", MethodCall("getDoNotDisturbOption", null), object : MethodChannel.Result {
            override fun success(result: Any?) { kept = result }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {}
            override fun notImplemented() {}
        })
        assertEquals(true, kept)
    }
}
