/*
 * A fixed-size view, 14dp square, that hands drawing to a BadgeDrawer and exposes its number. With
 * autoHide on, a null or non-positive number hides the view through setGone, while any other
 * number makes it visible again.
 */
package com.zalletra.common

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import com.renleren.common.extensions.ViewExtensions
import com.renleren.common.utils.ImageUtils
import kotlin.math.roundToInt

/** Item ping View */
class BadgeView : View{
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr)

    private val diameter = (14 * ImageUtils.density).roundToInt()
    val drawer = BadgeDrawer(diameter)

    var number: Int?
        get() = drawer.number
        set(number) {
            drawer.number = number
            invalidate()
            if (autoHide && (number == null || number <= 0)) {
                ViewExtensions.setGone(this, true)
            } else {
                visibility = View.VISIBLE
            }
        }
    var autoHide = true

    /**
     * The measure specs are ignored, so the parent's constraints never change the size.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(diameter, diameter)
    }

    override fun onDraw(canvas: Canvas) {
        drawer.onDraw(canvas)
    }
}
