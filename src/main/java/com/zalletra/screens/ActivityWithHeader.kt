package com.zalletra.screens

/**
 * An activity with a header over its content: fragments pad their scrolling content by
 * [headerHeight] and report their scroll position so the header can follow it.
 */
interface ActivityWithHeader {
    fun headerHeight(): Int
    fun onScrollChanged(scrollY: Int)
}
