/*
 * Walks the news feature: the list shows only the items in the app's language, a tapped item opens
 * the details pager, and moving the pager to index 1 shows the next item's body.
 */
package com.zalletra.features

import androidx.viewpager.widget.ViewPager
import com.zalletra.R
import com.zalletra.app.AppRun
import com.zalletra.app.savePicture
import com.zalletra.home.HomeActivity
import com.zalletra.news.NewsActivity
import com.zalletra.news.NewsDetailsActivity
import com.zalletra.news.NewsIntegration
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class NewsTest {

    /** The NEWS screen lists the feed's items of the app's language; an item opens the pager, which pages to the next. */
    @Test
    fun newsOfTheLanguageAreListedAndPaged() {
        val run = AppRun().launch()
        val home = run.until(HomeActivity::class.java, 60)
        run.start(NewsIntegration.intent(home)!!)
        // The predicate waits on a known headline because the list fills in after the activity
        // starts.
        val news = run.until(30) { it is NewsActivity && "Tram 28 gets new carriages" in shownTexts(it) }!!
        assertTrue(shownTexts(news).containsAll(listOf("Big waves expected in Nazaré", "lisbondaily.example")))
        // Portuguese items start with Elétrico, and none may be listed while the app is not in
        // Portuguese.
        assertTrue(shownTexts(news).none { it.startsWith("Elétrico") })
        savePicture(news, "screens")

        // clickable climbs from the headline's text view up to its clickable row.
        clickable(news, "Tram 28 gets new carriages")!!.performClick()
        val details = run.until(NewsDetailsActivity::class.java)
        run.until { "The historic line through Alfama runs with restored carriages from Monday, the city said." in shownTexts(it) }
        // Setting currentItem pages the ViewPager directly, with no swipe gesture.
        details.findViewById<ViewPager>(R.id.vp_view).currentItem = 1
        run.until { "Singers from the old quarters meet at São Jorge castle on Saturday evening." in shownTexts(it) }
    }
}
