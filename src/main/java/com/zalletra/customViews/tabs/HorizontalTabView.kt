package com.zalletra.customViews.tabs

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

/**
 * A row of filter tabs with no ViewPager behind it: the tabs come from [setTabs], a tap calls the
 * tab click listener, and the caller decides which tab is selected through [selectedPos].
 */
class HorizontalTabView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    SlidingTabLayout(context, attrs, defStyle) {

    /** One tab: its name shown, and its English name for analytics. */
    interface TabItem {
        val name: String
        val nameEn: String
    }

    private var tabs: List<TabItem> = emptyList()
    private var tabClickListener: ((group: ViewGroup, view: View, position: Int) -> Unit)? = null

    /** The selected tab; setting it moves the indicator and scrolls the tab into view. */
    var selectedPos: Int = 0
        set(value) {
            field = value
            selectTab(value)
        }

    fun setTabs(tabs: List<TabItem>) {
        this.tabs = tabs
    }

    fun setTabClickListener(listener: (group: ViewGroup, view: View, position: Int) -> Unit) {
        tabClickListener = listener
    }

    /** Makes the tab views for the tabs set. */
    fun setup() {
        populateTabStrip(tabs.map { it.name }) { position ->
            val strip = getChildAt(0) as ViewGroup
            tabClickListener?.invoke(strip, strip.getChildAt(position), position)
        }
        if (selectedPos in tabs.indices) selectTab(selectedPos)
    }
}
