package com.zalletra.content

import android.webkit.WebView
import androidx.viewpager.widget.ViewPager
import com.zalletra.R
import com.zalletra.app.AppRun
import com.zalletra.app.allViews
import com.zalletra.app.t
import com.zalletra.screens.GenericActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf

/**
 * The sample hotel's Services screen: a tab per view, each of its type (web view through the
 * dynamic link, request form, nearby list, request types, places from the view's contents URL).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class GenericViewTypesTest {

    @Test
    fun eachViewTypeShowsWhatTheServersServe() {
        val run = AppRun().openFromHome("Services")
        val screen = run.until(GenericActivity::class.java)
        val pager = screen.findViewById<ViewPager>(R.id.pager)
        fun tab(index: Int, shows: () -> Boolean) {
            pager.setCurrentItem(index, false)
            run.see(shows)
        }
        // The web view opens the address the backend's dynamic link gives for this view.
        tab(0) { screen.window.decorView.allViews().filterIsInstance<WebView>().any { shadowOf(it).lastLoadedUrl == "https://www.miradouro.example/spa/booking?entity=7" } }
        tab(1) { t("Label_wdaa_send") in run.texts() }
        tab(2) { "Alfama Pharmacy" in run.texts() }
        tab(3) { run.texts().containsAll(listOf("Extra towels", "Call a taxi")) }
        tab(4) { "Jardim do Torel" in run.texts() }
    }
}
