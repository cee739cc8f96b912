package com.zalletra.membership

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalletra.R
import com.zalletra.app.AppRun
import com.zalletra.app.EntityConfig
import com.zalletra.app.hotelWithSettings
import com.zalletra.app.allViews
import com.zalletra.app.clickable
import com.zalletra.app.findShownText
import com.zalletra.app.t
import com.zalletra.common.ShortcutAdapter
import com.zalletra.home.HomeActivity
import devicekeystore.AndroidKeyStoreStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.standalone.StandAloneContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Membership login: the shortcut's popup refuses a wrong password; a member signs in and the home status bar shows the card. */
@RunWith(RobolectricTestRunner::class)
class MembershipTest {

    @Test
    fun aMemberLogsInAndTheStatusBarShowsTheCard() {
        // The sample hotel's settings, with its membership sign-in address.
        hotelWithSettings("membership", "membershipCard_authUrl=https://members.hotelgroup.example/api/login")
        // Installed before launch so that the password kept after sign-in is encrypted with this
        // key store.
        AndroidKeyStoreStandIn.install()   // the device's key store, for the password kept encrypted

        val run = AppRun().launch()
        val home = run.until(HomeActivity::class.java, 60)
        // The membership shortcut comes last in the shortcut strip: scroll the strip to its end.
        run.until {
            // Every strip driven by a ShortcutAdapter is scrolled to its last item on each poll
            // until the membership label is shown.
            home.window.decorView.allViews().filterIsInstance<RecyclerView>().filter { it.adapter is ShortcutAdapter }.forEach { it.scrollToPosition(it.adapter!!.itemCount - 1) }
            home.window.decorView.findShownText(t("label_title_membership")) != null
        }
        clickable(home.window.decorView.findShownText(t("label_title_membership"))!!).performClick()
        val popup = run.until(AuthenticationDialogActivity::class.java)

        login(run, popup, "marta.reis@example.com", "wrong")
        // idled returns true, so it can lead the condition and run on every poll.
        run.until { idled(); popup.findViewById<TextView>(R.id.title).text.toString() == t("Error") }
        // The status is the translated failure text, a space, two line breaks and the server's
        // message.
        assertEquals(t("ppg_sign_in_failed") + " \n\nUsername or Password is wrong!", popup.findViewById<TextView>(R.id.status).text.toString())
        // After an error, the positive button brings back the login fields, which login waits for.
        popup.findViewById<View>(R.id.positive_btn).performClick()   // retry

        login(run, popup, "Marta.Reis@example.com", "Azul#2024")
        // A successful sign-in turns the positive button's label into the translated "ok".
        run.until { idled(); popup.findViewById<TextView>(R.id.positive_btn).text.toString() == t("ok") }
        popup.findViewById<View>(R.id.positive_btn).performClick()
        run.until { idled(); it is HomeActivity && it.window.decorView.findShownText("Marta Reis") != null }
        // The failed attempt is not among the recorded sign-ins; only the successful one is.
        assertEquals(listOf("Marta.Reis@example.com"), run.standIns.membership.signIns())
        // The kept password is not stored as plain text, and the next configuration signs in again with it.
        assertFalse(home.getSharedPreferences("APPCACHE", Context.MODE_PRIVATE).getString("APPCACHEJSON", "")!!.contains("Azul#2024"))
        // The cast throws if the configuration is not in the Loaded state.
        val loaded = EntityConfig.status.blockingFirst() as EntityConfig.Status.Loaded
        // The repository comes from the Koin context, and blockingAwait waits until the refresh
        // completes, including its sign-in.
        StandAloneContext.getKoin().koinContext.get<MembershipRepositoryInterface>().refreshConfig(loaded.entity.id, loaded.settings).blockingAwait()
        // The second entry comes from the refresh, which signs in again with the kept password.
        assertEquals(listOf("Marta.Reis@example.com", "Marta.Reis@example.com"), run.standIns.membership.signIns())
    }

    private fun login(run: AppRun, popup: Activity, email: String, password: String) {
        // Waits until exactly two shown edit texts exist: the email field and the password field.
        run.until { idled(); fields(popup).size == 2 }
        // Pairs fields and values in tree order, so the first shown field gets the email and the
        // second the password.
        fields(popup).zip(listOf(email, password)).forEach { (field, value) -> field.setText(value) }
        popup.findViewById<View>(R.id.positive_btn).performClick()
    }

    private fun fields(popup: Activity) = popup.window.decorView.allViews().filter { it is EditText && it.isShown }.map { it as EditText }

    /**
     * Runs main-looper tasks due within the next 100 ms; always returns true so it can sit inside
     * a polling condition.
     */
    private fun idled(): Boolean {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        return true
    }
}
