/*
 * Feeds a fragment pager from a list of FragmentBuilder entries, each supplying a page title and a
 * builder that creates the page's fragment.
 */
package com.zalletra.guestassistant

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class TitlePagerAdapter(fm: FragmentManager, var fragmentBuilders: List<FragmentBuilder>) : FragmentPagerAdapter(fm) {

    /**
     * Calls the builder each time the pager asks for an item.
     */
    override fun getItem(position: Int) = fragmentBuilders[position].builder()

    override fun getCount(): Int {
        return fragmentBuilders.size
    }

    override fun getPageTitle(position: Int): CharSequence {
        return fragmentBuilders[position].title
    }
}
