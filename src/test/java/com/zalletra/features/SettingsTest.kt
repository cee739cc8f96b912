/*
 * Changes the language from the settings reached through the home footer. It then checks that the
 * still-open home re-renders in Portuguese and that the next news request carries PT.
 */
package com.zalletra.features

import androidx.appcompat.app.AlertDialog
import com.zalletra.app.AppRun
import com.zalletra.app.t
import com.zalletra.home.HomeActivity
import com.zalletra.news.NewsActivity
import com.zalletra.news.NewsIntegration
import com.zalletra.settings.SettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    /**
     * The home footer's settings button opens the settings with their rows (language, profile);
     * Language → português reloads the open home in Portuguese and the news are asked in PT.
     */
    @Test
    fun footerOpensSettingsWhoseLanguageSwitchesTheHomeAndTheNews() {
        val run = AppRun().launch()
        val home = run.until(HomeActivity::class.java, 60)
        // The test waits for the English label first, so the later change to Locais proves a real
        // switch.
        run.until { "Places" in shownTexts(home) }
        clickable(home, t("Label_wdaa_settings"))!!.performClick()
        val settings = run.until(SettingsActivity::class.java)
        run.until { shownTexts(settings).containsAll(listOf(t("Label_wdaa_language"), t("Label_wdaa_user_profile"))) }
        clickable(settings, t("Label_wdaa_language"))!!.performClick()
        // The language choices are an AlertDialog list, read from the latest dialog shown.
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        // The row is found by its text rather than by position.
        val portuguese = (0 until list.adapter.count).first { list.adapter.getItem(it).toString() == "português" }
        // performItemClick fires the list's item listener as a tap would; it needs the row view,
        // the position and the id.
        list.performItemClick(list.getChildAt(portuguese), portuguese, list.getItemIdAtPosition(portuguese))

        run.until { "Locais" in shownTexts(home) }
        run.start(NewsIntegration.intent(home)!!)
        run.until(30) { it is NewsActivity && shownTexts(it).any { text -> text.startsWith("Elétrico") } }
        // last() is the most recent news request, the one made after the switch.
        assertEquals("PT", run.standIns.news.asked.last())
    }
}
