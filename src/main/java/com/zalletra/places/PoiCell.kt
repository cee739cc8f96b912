package com.zalletra.places

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import pt.beware.RouteCore.Point

/**
 * A cell that shows one point of a point list. [bind] gets the point, its position and the number
 * of points, so a cell can show itself differently (e.g. bigger) at some positions.
 */
abstract class PoiCell<T : Point> @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    abstract fun bind(item: T, position: Int, count: Int)
}
