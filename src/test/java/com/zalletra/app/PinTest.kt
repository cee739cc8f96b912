/*
 * Launches the app, waits for the home screen, enters PIN 4321, then waits for a new home under
 * app id 101 and checks that the synced configuration has that id.
 */
package com.zalletra.app

import com.zalletra.common.Registry
import com.zalletra.home.HomeActivity
import com.zalletra.services.ConfigurationManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PinTest {

    @Test
    fun aPinEnteredSwitchesTheAppAndSyncsIt() {
        val run = AppRun().launch()
        val home = run.until(HomeActivity::class.java, 60)

        run.enterPin(home, "4321")

        // it !== home makes the wait hold out for the home built after the switch, not the first
        // one.
        run.until(30) { Registry.appId == 101 && it is HomeActivity && it !== home }
        assertEquals(101, ConfigurationManager.getConfiguration()!!.id)
    }
}
