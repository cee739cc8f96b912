/*
 * Supplies a two-tab pager of flight lists: position 0 is a FragmentFlights made with true and
 * titled t("Departures"), and position 1 is one made with false and titled t("Arrivals").
 */
package com.zalletra.news.Adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.zalletra.app.t
import com.zalletra.news.Fragments.FragmentFlights

class FlightsPagerAdapter(fm: FragmentManager): FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {
      // Any position other than 0 takes the false branch, which with a count of 2 means only
      // position 1.
      return if (position == 0) FragmentFlights.newInstance(true)
        else FragmentFlights.newInstance(false)
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return if (position == 0) t("Departures")
            else t("Arrivals")
    }

    override fun getCount(): Int {
        return 2
    }
}
