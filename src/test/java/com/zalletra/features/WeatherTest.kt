package com.zalletra.features

import com.zalletra.app.AppRun
import com.zalletra.home.HomeActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WeatherTest {

    /** The home header shows the temperature openweathermap gives for the hotel's position (Lisbon, 18.4 ºC). */
    @Test
    fun homeHeaderShowsServedTemperature() {
        val run = AppRun().launch()
        run.until(HomeActivity::class.java, 60)
        run.until(30) { home -> shownTexts(home).any { it.endsWith(" 18ºC") } }
    }
}
