/*
 * Registers a guest through the profile form, then asks the Koin-provided checkout repository for
 * reservation 5001's express checkout status. It checks what the repository keeps: the server's
 * code and message, and one polling try. The helpers find a shown label by its text and the text
 * box beside it, so the form is filled in as a user would fill it.
 */
package com.zalletra.bill

import com.zalletra.app.allViews
import android.app.Activity
import android.view.View
import android.widget.EditText
import com.zalletra.app.AppObservables
import com.zalletra.app.AppRouteResolver
import com.zalletra.app.AppRun
import com.zalletra.app.BasicRouting
import com.zalletra.app.t
import com.zalletra.bill.api.CheckoutResponseCode
import com.zalletra.concierge.views.ProfileActivity2
import com.zalletra.home.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.standalone.StandAloneContext
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CheckoutTest {

    /**
     * EditText is a TextView, so it is excluded to match labels only, and hidden views are
     * skipped.
     */
    private fun Activity.text(text: String) = window.decorView.allViews().first { it is android.widget.TextView && it !is EditText && it.text.toString() == text && it.isShown }

    /** The text box of the form field labelled [label]. */
    private fun Activity.field(label: String) = (text(label).parent as View).allViews().filterIsInstance<EditText>().first()

    /** A registered guest's express checkout status is asked of the server and its answer is kept. */
    @Test
    fun refreshCheckoutStatusKeepsTheServersAnswer() {
        val run = AppRun().launch()
        val home = run.until(HomeActivity::class.java, 60)
        // The profile screen is opened by its route instead of through the menu.
        run.start(AppRouteResolver.asIntent(BasicRouting.UserProfile, home)!!)
        val profile = run.until(ProfileActivity2::class.java)
        profile.field(t("Label_wdaa_form_name")).setText("Ana Lopes")
        // Optional fields are labelled with the field's name, a space and the translated optional
        // word, so the lookup text is built the same way.
        profile.field(t("Label_wdaa_form_phone_number") + " " + t("optional")).setText("+351912345678")
        profile.field(t("Label_wdaa_form_email") + " " + t("optional")).setText("ana@example.com")
        profile.text(t("Label_wdaa_save")).performClick()
        // The checkout call is made only once the guest shows as registered.
        run.until { AppObservables.user.value?.status?.isRegistered == true }

        val repository = StandAloneContext.getKoin().koinContext.get<CheckoutRepositoryInterface>()
        // blockingAwait throws if the call fails, so getting past it means the request succeeded.
        repository.refreshCheckoutStatus(5001L).blockingAwait()
        val status = (repository as CheckoutRepository).checkoutStatus.value!!
        assertEquals(CheckoutResponseCode.Success, status.code)
        assertEquals("Your checkout is complete. Have a safe trip!", status.message)
        // The try count is 1 after this single refresh.
        assertEquals(1, repository.pollingNumberOfTries.value!!.toInt())
    }
}
