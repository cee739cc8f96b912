package com.zalletra.tv

import com.zalletra.app.AppRun
import com.zalletra.app.TvConfig
import com.zalletra.app.t
import com.zalletra.checkin.checkInAndContinue
import com.zalletra.features.clickable
import com.zalletra.home.HomeActivity
import com.zalletra.plugins.TvRemoteIntegration
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngineCache
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.standalone.StandAloneContext
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TvRemoteTest {

    /**
     * The TV shortcut (hasTv and the Nonius backend) opens the Flutter remote once the guest has
     * checked in; the app asks the remote for the TV status over its channel, and the remote
     * answers from the TV server the app set (the "TvServer" property).
     */
    @Test
    fun tvShortcutOpensTheRemoteAfterCheckinAndItsChannelAnswersTheStatus() {
        val run = AppRun().launch()
        val home = run.until(HomeActivity::class.java, 60)
        run.until { clickable(home, t("TV")) != null }
        clickable(home, t("TV"))!!.performClick()
        checkInAndContinue(run)
        assertEquals("/tv-remote", run.until(FlutterActivity::class.java).route)

        val koin = StandAloneContext.getKoin().koinContext
        FlutterEngineCache.getInstance().get("flutter_engine")!!.dartExecutor.setMessageHandler("TvRemoteChannel") { call, result ->
            val server = koin.propertyResolver.getValue<TvConfig>("TvServer") as TvConfig.Enabled
            result.success("${call.method}: ${server.host} on")
        }
        val status = koin.get<TvRemoteIntegration>().tvStatusFromFlutter.blockingGet()
        assertEquals("getTvStatus: https://madison.cloud.noniussoftware.com on", status)
    }
}
