package com.zalletra.features

import com.zalletra.app.AppRun
import com.zalletra.app.t
import com.zalletra.home.HomeActivity
import com.zalletra.settings.SettingsActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    /** The home footer's settings button opens the settings with their rows (language, profile). */
    @Test
    fun footerOpensSettingsWithItsRows() {
        val run = AppRun().launch()
        val home = run.until(HomeActivity::class.java, 60)
        clickable(home, t("Label_wdaa_settings"))!!.performClick()
        val settings = run.until(SettingsActivity::class.java)
        run.until { shownTexts(settings).containsAll(listOf(t("Label_wdaa_language"), t("Label_wdaa_user_profile"))) }
    }
}
