package com.renleren.common.shapes

import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.graphics.drawable.shapes.Shape

object ShapeUtils {

    /**
     * A rectangle with corners of [radius] px: on the [left] side, the [right] side, or on all
     * corners when neither side is named.
     */
    @JvmStatic
    @JvmOverloads
    fun makeRoundRectShape(radius: Int, left: Boolean = false, right: Boolean = false): RoundRectShape {
        val all = !left && !right
        val l = if (all || left) radius.toFloat() else 0f
        val r = if (all || right) radius.toFloat() else 0f
        // Corners: top-left, top-right, bottom-right, bottom-left, each as x and y radii.
        return RoundRectShape(floatArrayOf(l, l, r, r, r, r, l, l), null, null)
    }

    /** A drawable of [shape] filled with [color]. */
    @JvmStatic
    fun shapeDrawable(shape: Shape, color: Int): ShapeDrawable = ShapeDrawable(shape).apply {
        paint.color = color
        paint.isAntiAlias = true
    }

    /** A rectangle filled with [color] with all corners of [radius] px. */
    @JvmStatic
    fun makeRoundRectDrawable(radius: Int, color: Int): ShapeDrawable = shapeDrawable(makeRoundRectShape(radius), color)
}
