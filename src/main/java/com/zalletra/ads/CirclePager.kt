/*
 * Draws a row of dot indicators, one child View per ViewPager page, and marks the dot of the
 * current page as selected. setup hooks this view to the pager as its page-change and
 * adapter-change listener. Attaching an adapter registers a data set observer, so that changes in
 * page count reach the dots. Every update first adds or removes children to match the adapter's
 * count, then applies the selection again from the pager's current item. Nothing is drawn until
 * setup has been called.
 */
package com.zalletra.ads

import android.content.Context
import android.database.DataSetObserver
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.renleren.common.utils.ImageUtils
import com.renleren.common.utils.MSDrawable
import kotlin.jvm.JvmOverloads
import kotlin.math.roundToInt

/**
 * Desenha circulos no rodapé de um viewpager para indicar a página seleccionada.
 */
class CirclePager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr), ViewPager.OnPageChangeListener {

    var adapter: PagerAdapter? = null
    var viewpager: ViewPager? = null
    /**
     * One observer is shared across adapters; it is moved from the old adapter to the new one in
     * attachToAdapter.
     */
    private val dataSetObserver = object : DataSetObserver() {
        override fun onChanged() {
            updateIndicators()
        }
    }

    /**
     * Dot side in pixels, 10dp: at density 2 it is 20px.
     */
    private val indicatorSize = (10 * ImageUtils.density).roundToInt()
    /**
     * build() is called once for each new indicator, in createPageIndicator.
     */
    private val backgroundBuilder = MSDrawable(context.resources).normal(getNormalDrawable()).selected(getSelectedDrawable())!!

    init {
        orientation = HORIZONTAL
    }

    fun setup(viewPager: ViewPager) {
        viewpager = viewPager
        viewPager.addOnPageChangeListener(this)
        // Swapping the pager's adapter later re-runs attachToAdapter, so the observer follows the
        // new adapter.
        viewPager.addOnAdapterChangeListener { _, _, adapter -> attachToAdapter(adapter) }
        // An adapter already set before setup would not trigger the listener, so it is attached
        // here directly.
        if (viewPager.adapter != null) attachToAdapter(viewPager.adapter)
    }

    private fun updateIndicators() {
        // A null adapter counts as 0 pages, so all dots are removed.
        createPageIndicators(adapter?.count ?: 0)
        selectPosition(viewpager?.currentItem ?: 0)
    }

    private fun attachToAdapter(newAdapter: PagerAdapter?) {
        // only detach from the previous adapter when it is being replaced
        adapter?.takeUnless { it == newAdapter }?.unregisterDataSetObserver(dataSetObserver)
        // Skipped when the same adapter is attached again, so the observer is never registered
        // twice on it.
        newAdapter?.takeUnless { it == adapter }?.registerDataSetObserver(dataSetObserver)
        adapter = newAdapter
        updateIndicators()
    }

    private fun createPageIndicators(count: Int) {
        // A single page shows no dots: a count of 1 is handled as 0.
        if (count == 1) {
            createPageIndicators(0)
            return
        }
        // Existing children are kept and only the difference changes: with 3 dots, a count of 5
        // adds 2, and a count of 2 removes the one at index 2.
        if (childCount == count) return

        if (childCount < count) {
            for (i in childCount until count) {
                val indicator = createPageIndicator()
                addView(indicator, indicatorSize, indicatorSize)
            }
        } else {
            removeViews(count, childCount - count)
        }
    }

    /**
     * A gray oval inset 1dp sits under a white oval inset 3dp, giving a white dot with a gray ring
     * about 2dp wide. At density 2, in a 20px view, the gray oval is 16px and the white one 8px.
     */
    private fun getSelectedDrawable(): LayerDrawable {
        val userColor = ShapeDrawable(OvalShape()).apply { paint.color = Color.GRAY }
        val sysColor = ShapeDrawable(OvalShape()).apply { paint.color = Color.WHITE }
        val drawable = LayerDrawable(arrayOf<Drawable>(userColor, sysColor))

        var padding = (1 * ImageUtils.density).roundToInt()
        drawable.setLayerInset(0, padding, padding, padding, padding) // layer 1 - beyond layer 2
        padding = (3 * ImageUtils.density).roundToInt()
        drawable.setLayerInset(1, padding, padding, padding, padding)

        return drawable
    }

    /**
     * A single gray oval inset 3dp, the same size as the white centre of the selected dot.
     */
    private fun getNormalDrawable(): LayerDrawable {
        val sysColor = ShapeDrawable(OvalShape()).apply { paint.color = Color.GRAY }
        val drawable = LayerDrawable(arrayOf<Drawable>(sysColor))

        val padding = (3 * ImageUtils.density).roundToInt()
        drawable.setLayerInset(0, padding, padding, padding, padding)

        return drawable
    }

    private fun createPageIndicator(): View {
        return View(context).apply {
            background = backgroundBuilder.build()
        }
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
    override fun onPageScrollStateChanged(state: Int) {}

    override fun onPageSelected(position: Int) {
        selectPosition(position)
    }

    /**
     * A position outside 0 until childCount leaves every dot unselected.
     */
    private fun selectPosition(position: Int) {
        for (i in 0 until childCount) {
            val pageIndicator = getChildAt(i)
            pageIndicator.isSelected = i == position
        }
    }
}
