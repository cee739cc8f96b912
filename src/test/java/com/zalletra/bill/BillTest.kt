package com.zalletra.bill

import com.zalletra.app.AppRun
import com.zalletra.app.hotelWithSettings
import com.zalletra.app.t
import com.zalletra.checkin.checkInAndContinue
import com.zalletra.features.clickable
import com.zalletra.home.HomeActivity
import io.flutter.embedding.android.FlutterActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
     * then opens the Flutter bill; an express checkout the server has no record of fails.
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

        val repository = StandAloneContext.getKoin().koinContext.get<CheckoutRepositoryInterface>() as CheckoutRepository
        val error = repository.refreshCheckoutStatus(5001L).blockingGet()
        assertEquals(404, (error as HttpException).code())
        assertFalse(repository.checkoutStatus.hasValue())
    }
}
