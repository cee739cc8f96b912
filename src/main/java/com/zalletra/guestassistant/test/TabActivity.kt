/*
 * Shows a test screen with a themed tab strip, a navigation bar with a fixed title and a ViewPager
 * of two placeholder pages. It reports a screen view to analytics on every resume.
 */
package com.zalletra.guestassistant.test

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.zalletra.app.AppObservables
import com.zalletra.app.NavBar
import com.zalletra.applyTo
import com.zalletra.setAppropriateMode
import com.zalletra.guestassistant.GuestAssistantAnalytics
import com.zalletra.guestassistant.R

class TabActivity : AppCompatActivity() {

    /**
     * Created lazily on first access in onCreate, once the activity's supportFragmentManager can
     * be used.
     */
    private val pagerAdapter by lazy { SectionsPagerAdapter(supportFragmentManager) }

    override fun onResume() {
        super.onResume()
        GuestAssistantAnalytics.analytics.screen(this, "GUEST_ASSISTANT_TABACTIVITY")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tab)

        AppObservables.currentTheme.applyTo(findViewById<TabLayout>(R.id.tab_layout))
        findViewById<NavBar>(R.id.nav_bar).setTitle("Blah blah")
        findViewById<ViewPager>(R.id.view_pager).adapter = pagerAdapter

        findViewById<TabLayout>(R.id.tab_layout).setAppropriateMode()
    }

    inner class SectionsPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        /**
         * Pager positions are zero-based but sections are shown one-based: position 0 creates
         * section 1 and its title is "- Title 1".
         */
        override fun getItem(position: Int): Fragment = PlaceholderFragment.newInstance(position + 1)
        override fun getPageTitle(position: Int): String = "- Title ${position + 1}"
        override fun getCount() = 2
    }

}
