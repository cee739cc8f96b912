/*
 * Opens the radio screen from its home shortcut, checks which stations appear as cards, and checks
 * that play requests the shown station's stream.
 */
package com.zalletra.features

import com.zalletra.R
import com.zalletra.app.AppRun
import com.zalletra.app.savePicture
import com.zalletra.app.t
import com.zalletra.home.HomeActivity
import com.zalletra.radio.RadioActivity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RadioTest {

    /** The radio shortcut lists the catalogue's stations on air as cards; play streams the shown one. */
    @Test
    fun stationsOnAirAreCardsAndPlayStreamsTheFirst() {
        val run = AppRun().launch()
        val home = run.until(HomeActivity::class.java, 60)
        // The shortcut may not exist right after launch, so the test waits for it before clicking.
        run.until { clickable(home, t("Radio_title")) != null }
        clickable(home, t("Radio_title"))!!.performClick()
        val radio = run.until(30) { it is RadioActivity && "Rádio Alfama" in shownTexts(it) }!!
        assertTrue(shownTexts(radio).containsAll(listOf("Lisboa Jazz", "Atlantic News")))
        // A catalogue station that is not on air must not get a card.
        assertFalse("Costa FM" in shownTexts(radio))
        savePicture(radio, "screens")

        radio.findViewById<android.view.View>(R.id.btn_play).performClick()
        // requests counts the calls for the alfama stream, and any call means that play reached
        // it.
        run.until { run.standIns.radios.requests("alfama") > 0 }
    }
}
