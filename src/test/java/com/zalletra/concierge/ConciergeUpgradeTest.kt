package com.zalletra.concierge

import android.content.Context
import com.zalletra.app.AppObservables
import com.zalletra.app.AppRun
import com.zalletra.home.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** An update from a version with the old concierge keeps its guest: registered again in the new store. */
@RunWith(RobolectricTestRunner::class)
class ConciergeUpgradeTest {

    @Test
    fun oldConciergeGuestIsRegisteredAfterTheUpdate() {
        val run = AppRun().launch()
        run.until(HomeActivity::class.java, 60)
        RuntimeEnvironment.getApplication().getSharedPreferences("guest_prefs", Context.MODE_PRIVATE).edit()
                .putString("conciergeUserName", "Maria Reis").putString("email", "maria@example.com")
                .putString("phoneNumber", "+351913000222").putString("conciergeUserCode", "old-code-7").commit()

        // What the start runs when the app was last at version 859 or older.
        maybeUpgradeConcierge(859)

        run.until { AppObservables.user.value?.status?.isRegistered == true }
        val guest = run.standIns.guestApi.users().last()
        assertEquals("Maria Reis", guest["name"].asString)
        assertEquals("maria@example.com", guest["email"].asString)
        run.until { OldConcierge().conciergeUserName == null }
        assertNull(OldConcierge().email)
    }
}
