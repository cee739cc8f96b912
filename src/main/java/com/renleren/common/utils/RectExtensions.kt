/*
 * Helpers that center, resize or fit Android rects. The fit functions scale only right and bottom,
 * in place, by one ratio, so the aspect ratio holds while left and top stay put.
 */
package com.renleren.common.utils

import android.graphics.Rect
import android.graphics.RectF
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Keeps the size and moves the rect to the center of a box as big as outer. Only outer's width and
 * height are used, not its position, and an odd gap rounds toward zero.
 */
fun Rect.offsetToCenterIn(outer: Rect) {
    offsetTo(((outer.width() - width()) / 2), ((outer.height() - height()) / 2))
}

fun RectF.offsetToCenterIn(outer: Rect) {
    offsetTo(((outer.width() - width()) / 2f), ((outer.height() - height()) / 2f))
}

fun scaleRectToFit(toScale: Rect, dest: Rect, allowScaleUp: Boolean) {
    if (allowScaleUp || !dest.contains(toScale)) {
        // The smaller ratio makes both sides fit: for 200x100 at the origin into 100x100 it is
        // min(0.5, 1) = 0.5, giving 100x50.
        val scale = min(1f * dest.width() / toScale.width(), 1f * dest.height() / toScale.height())
        toScale.right = (toScale.right * scale).toInt()
        toScale.bottom = (toScale.bottom * scale).toInt()
    }
}

fun Rect.scaleToFit(dest: Rect, allowScaleUp: Boolean = false) {
    if (allowScaleUp || !dest.contains(this)) {
        val scale = min(1f * dest.width() / width(), 1f * dest.height() / height())
        right = (right * scale).toInt()
        bottom = (bottom * scale).toInt()
    }
}

fun scaleSizeToFit(width: Int, height: Int, maxWidth: Int, maxHeight: Int, allowScaleUp: Boolean): Rect {
    val rect = Rect(0, 0, width, height)
    scaleRectToFit(rect, Rect(0, 0, maxWidth, maxHeight), allowScaleUp)
    return rect
}

fun Rect.scaleSize(scale: Float): Rect {
    if (scale == 1f) return this
    return Rect(left, top, (left + width() * scale).roundToInt(), (top + height() * scale).roundToInt())
}

fun Rect.scaleSize(scale: Double): Rect {
    if (scale == 1.0) return this
    return Rect(left, top, (left + width() * scale).roundToInt(), (top + height() * scale).roundToInt())
}
