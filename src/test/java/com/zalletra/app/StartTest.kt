package com.zalletra.app

import com.zalletra.home.HomeActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun launcherSyncsAndLandsOnHome() {
        val run = AppRun().launch()
        val home = run.until(HomeActivity::class.java, 60)
        println("landed on " + home.javaClass.name)
    }
}
