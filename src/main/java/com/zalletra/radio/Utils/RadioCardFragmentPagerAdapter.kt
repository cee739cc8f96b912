/*
 * Pager adapter whose pages are the RadioCardFragment instances added through addCardFragment, in
 * insertion order.
 */
package com.zalletra.radio.Utils

import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

/**
 * An adapter class for a ViewPager used to display CardFragment objects.
 */
class RadioCardFragmentPagerAdapter(fm: FragmentManager, override val baseElevation: Float) : FragmentStatePagerAdapter(fm), RadioCardAdapter {

    val fragments = mutableListOf<RadioCardFragment>()

    override fun getCount() = fragments.size

    override fun getCardViewAt(position: Int) = fragments[position].cardView

    override fun getItem(position: Int) = fragments[position]

    override fun instantiateItem(container: ViewGroup, position: Int): Any {

        val fragment = super.instantiateItem(container, position)

        // Overwrites the list entry with the instance the base class actually attaches, which may
        // be restored from saved state, so getCardViewAt reads the card being shown.
        fragments[position] = fragment as RadioCardFragment

        return fragment
    }

    fun addCardFragment(fragment: RadioCardFragment) {
        fragments.add(fragment)
    }
}
