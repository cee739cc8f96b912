package com.zalletra.ui

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable

/**
 * Shades laid over images so text on them stays readable.
 */
object ShadeHelpers {

    /** Darkens the top and the bottom of the view, clear in the middle. */
    @JvmStatic
    fun getTopBottomShadow(): Drawable {
        val shade = Color.argb(0x99, 0, 0, 0)
        val top = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, intArrayOf(shade, Color.TRANSPARENT, Color.TRANSPARENT))
        val bottom = GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, intArrayOf(shade, Color.TRANSPARENT, Color.TRANSPARENT))
        return LayerDrawable(arrayOf<Drawable>(top, bottom))
    }
}
