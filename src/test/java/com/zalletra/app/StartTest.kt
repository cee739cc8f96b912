/*
 * Launches the app and checks that home synced app id 19791. It waits for the menu items built
 * from the configuration, taps Places and expects PlacesActivity.
 */
package com.zalletra.app

import com.zalletra.common.Registry
import com.zalletra.home.HomeActivity
import com.zalletra.places.PlacesActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun launcherSyncsAndLandsOnHomeWhereAMenuItemOpensItsScreen() {
        val run = AppRun().launch()
        val home = run.until(HomeActivity::class.java, 60)
        assertEquals(19791, Registry.appId)
        // The menu is built from the configuration's screens.
        run.until { home.window.decorView.findShownText("Places") != null }
        val places = home.window.decorView.findShownText("Places")!!
        assertNotNull(home.window.decorView.findShownText("Collections"))

        // The text view may not take clicks itself, so clickable climbs to the nearest parent with
        // a listener.
        clickable(places).performClick()
        run.until(PlacesActivity::class.java)
    }
}
