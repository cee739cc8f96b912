package com.zalletra.bill

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.zalletra.app.AppRun
import com.zalletra.app.hotelWithSettings
import com.zalletra.app.t
import com.zalletra.checkin.checkInAndContinue
import com.zalletra.features.clickable
import com.zalletra.guestassistant.user.UserRepositoryInterface
import com.zalletra.home.HomeActivity
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngineCache
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.standalone.StandAloneContext
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException
import java.io.File

@RunWith(RobolectricTestRunner::class)
class BillTest {

    /**
     * The Bill shortcut (config `bill`) asks a guest who has not checked in for the reservation,
     * then opens the Flutter bill, handed the configuration with the registered guest's token and
     * chat user id, the hotel's colour and the sample labels; an express checkout the server has no
     * record of fails.
     */
    @Test
    fun billOpensAfterCheckinAndAServerErrorFailsTheExpressCheckout() {
        File(hotelWithSettings("bill"), "in-stay/express-checkout.json").delete()

        val run = AppRun().launch()
        val home = run.until(HomeActivity::class.java, 60)
        run.until { clickable(home, t("Bill_title")) != null }
        clickable(home, t("Bill_title"))!!.performClick()
        checkInAndContinue(run)
        assertEquals("/bill", run.until(FlutterActivity::class.java).route)

        fun config() = Gson().fromJson(FlutterEngineCache.getInstance().get("flutter_engine")!!.dartExecutor
            .getCalls("ConfigChannel").last().arguments as String, JsonObject::class.java)
        run.until { config().has("token") }
        val guest = StandAloneContext.getKoin().koinContext.get<UserRepositoryInterface>().userObservable.blockingFirst()
        assertEquals(guest.accessToken, config()["token"].asString)
        assertTrue(guest.serverId > 0)
        assertEquals(guest.serverId, config()["chatUserId"].asLong)
        assertEquals("#EB645B", config()["mainColor"].asString)
        assertEquals("Settings", config()["translations"].asJsonObject["Label_wdaa_settings"].asString)

        val repository = StandAloneContext.getKoin().koinContext.get<CheckoutRepositoryInterface>() as CheckoutRepository
        val error = repository.refreshCheckoutStatus(5001L).blockingGet()
        assertEquals(404, (error as HttpException).code())
        assertFalse(repository.checkoutStatus.hasValue())
    }
}
