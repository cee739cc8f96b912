/*
 * Shows the news items passed in the intent as swipeable pages, starting at the tapped one, and
 * keeps the nav bar title set to the source of the visible page. onCreate reads the extras and
 * passes them to setupUI, which sets the pager adapter and start page, then adds a listener that
 * calls updateTitle on each page change.
 */
package com.zalletra.news

import android.graphics.Color
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import com.zalletra.app.NavBar
import com.zalletra.news.Adapters.NewsDetailsAdapter
import com.zalletra.news.Objects.NewsObject
import com.zalletra.news.Utils.NewsAnalytics
import com.zalletra.setElevation
import kotlinx.android.synthetic.main.news_details_main.*

class NewsDetailsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        setContentView(R.layout.news_details_main)

        // Throws if the intent has no extras or no POSITION int; the NEWS value is cast to a list
        // without a type check.
        setupUI(intent.extras!!.get("NEWS") as List<NewsObject>, intent.extras!!.get("POSITION") as Int)
    }

    override fun onResume() {
        super.onResume()
        NewsAnalytics.analytics.screen(this, "NEWS_DETAILS")
    }

    private fun setupUI(newsList: List<NewsObject>, newsClicked: Int){

        initNavbar(nav_bar, newsList[newsClicked].getSource())

        val adapter = NewsDetailsAdapter(newsList, this)
        vp_view.adapter = adapter
        // The listener is added after this call, so the first title comes from initNavbar instead
        // of onPageSelected.
        vp_view.currentItem = newsClicked

        vp_view.addOnPageChangeListener(object: ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                updateTitle(newsList[position].getSource())
            }
        })
    }

    /**
     * Initializing the navbar: back button, colors, elevation and the news source as title.
     */
    private fun initNavbar(navbar: NavBar, sourceTitle: String?) {

        navbar.setBackButton()

        navbar.setForegroundColor(Color.BLACK)
        navbar.setBgColor(Color.WHITE)

        navbar.setElevation(true)
        navbar.setTitle(sourceTitle)
    }

    fun updateTitle(title: String?){
        nav_bar.setTitle(title)
    }
}
