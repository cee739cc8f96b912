/*
 * Opens the flights screen from the home and checks which flights it lists. The rows depend on the
 * airports the settings configure and on the time window that the served data falls in.
 */
package com.zalletra.features

import com.zalletra.app.AppRun
import com.zalletra.app.savePicture
import com.zalletra.home.HomeActivity
import com.zalletra.news.FlightActivity
import com.zalletra.news.FlightsIntegration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FlightsTest {

    /**
     * The settings' default airport (LIS) comes first; its departures and arrivals of the next six
     * hours are shown, those outside the window are not.
     */
    @Test
    fun flightsOfTheDefaultAirportInBothDirections() {
        val run = AppRun().launch()
        val home = run.until(HomeActivity::class.java, 60)
        // Order matters here: the first configured code is the default airport.
        assertEquals(listOf("LIS", "OPO"), FlightsIntegration.configuredAirports.map { it.code })
        run.start(FlightsIntegration.intent(home)!!)
        // The predicate waits for both a departure (OPO) and an arrival (MAD) row before any other
        // text is read.
        val flights = run.until(30) { it is FlightActivity && "OPO Porto" in shownTexts(it) && "MAD Madrid" in shownTexts(it) }!!
        val texts = shownTexts(flights)
        assertTrue(texts.containsAll(listOf("CDG Paris", "LHR London", "Delayed", "En Route on-Time")))
        // Flights from GRU or DUB lie outside the window, so no shown text may start with them.
        assertTrue(texts.none { it.startsWith("GRU") || it.startsWith("DUB") })
        savePicture(flights, "screens")
    }
}
