/*
 * Maps each pager position to a NewPlacesFragment with the points of one tab. Each tab code
 * filters the one shared point list. The adapter resumes only the current page, and it recreates a
 * page from getItem whenever the page's state is rebuilt.
 */
package com.zalletra.places

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.zalletra.favorites.FavoritesManager
import com.zalletra.filtertabs.AllTab
import com.zalletra.filtertabs.FavTab
import com.zalletra.filtertabs.Tab
import com.zalletra.filtertabs.TopTab
import pt.beware.RouteCore.Point

/**
 * One page of places per category tab (All, Favorites, Top, then each subtype). Without tabs there
 * is a single page with every point.
 */
class PlacesPagerAdapter(fm: FragmentManager, private val points: List<Point>, private val tabs: List<Tab>) :
        FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * With no tabs there is still one page, so the pager is never empty.
     */
    override fun getCount(): Int = if (tabs.isEmpty()) 1 else tabs.size

    override fun getItem(position: Int): Fragment {
        // A position with no tab, which only happens when tabs is empty, gets every point and an
        // empty code.
        val tab = tabs.getOrNull(position) ?: return NewPlacesFragment.newInstance(points, "")
        return NewPlacesFragment.newInstance(pointsFor(tab.code), tab.code)
    }

    override fun getPageTitle(position: Int): CharSequence? = tabs.getOrNull(position)?.name

    /**
     * Any code that is not All, Top or Favorites is matched against the points' subtype codes. A
     * code that no point has gives an empty page.
     */
    private fun pointsFor(code: String): List<Point> = when (code) {
        AllTab.allCode -> points
        TopTab.topCode -> points.filter { it.isTop }
        FavTab.favCode -> FavoritesManager.selectFavorites(points)
        else -> points.filter { it.subTypeNameCode == code }
    }
}
