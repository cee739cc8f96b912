package com.zalletra.entity

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.viewpager.widget.ViewPager

/**
 * A ViewPager whose height follows its current page. With a [ResizableFragmentPagerAdapter] the
 * height is animated to the new page's height when the page changes; otherwise it is measured as
 * the tallest page, and never below the minimum height.
 */
class ResizableViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val adapter = adapter as? ResizableFragmentPagerAdapter
        val target = adapter?.currentHeight
        if (target != null && target > 0) {
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(maxOf(target, minimumHeight), MeasureSpec.EXACTLY))
            return
        }
        var height = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
            height = maxOf(height, child.measuredHeight)
        }
        height = maxOf(height, minimumHeight)
        super.onMeasure(widthMeasureSpec, if (height > 0) MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY) else heightMeasureSpec)
    }

    /** The natural height of a page view at this pager's width. */
    internal fun measurePage(view: View): Int {
        val widthSpec = MeasureSpec.makeMeasureSpec(if (width > 0) width else resources.displayMetrics.widthPixels, MeasureSpec.EXACTLY)
        view.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
        return view.measuredHeight
    }
}
