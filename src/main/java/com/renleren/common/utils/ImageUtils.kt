/*
 * Builds simple colored graphics: oval ShapeDrawables, filled-circle or solid-color ARGB_8888
 * bitmaps, and tinted drawable resources. It also holds a screen density value that setDensity
 * fills in from Resources, though no method shown here reads it.
 */
package com.renleren.common.utils

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import androidx.core.content.ContextCompat
import com.renleren.common.extensions.drawCircle

object ImageUtils {

    @JvmStatic
    var density: Float = 1f

    @JvmStatic
    fun setDensity(resources: Resources) {
        density = resources.displayMetrics.density
    }

    @JvmStatic
    fun getOvalDrawable(color: Int): ShapeDrawable {
        val circleDrawable = ShapeDrawable(OvalShape())
        circleDrawable.paint.color = color
        return circleDrawable
    }

    @JvmStatic
    fun getBorderedOvalDrawable(color: Int, strokeWidth: Int): ShapeDrawable {
        val circleDrawable = ShapeDrawable(OvalShape())
        circleDrawable.paint.color = color
        // STROKE paints only the outline, centered on the oval's path, so the stroke width is
        // split across the edge.
        circleDrawable.paint.style = Paint.Style.STROKE
        circleDrawable.paint.strokeWidth = strokeWidth.toFloat()
        return circleDrawable
    }

    @JvmStatic
    fun getCircleBitmap(iconSizePx: Int, color: Int): Bitmap {
        // A new ARGB_8888 bitmap starts fully transparent, so the corners outside the circle stay
        // clear.
        val bitmap = Bitmap.createBitmap(iconSizePx, iconSizePx, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).drawCircle(color, iconSizePx)
        return bitmap
    }

    @JvmStatic
    fun getColorBitmap(width: Int, height: Int, color: Int): Bitmap {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).drawColor(color)
        return bitmap
    }

    @JvmStatic
    fun tint(context: Context, drawableResId: Int, color: Int): Drawable {
        // mutate() gives this drawable its own state, so the filter below does not tint other
        // drawables from the same resource. A missing resource throws IllegalStateException.
        val drawable = ContextCompat.getDrawable(context, drawableResId)?.mutate() ?: error("Failed to get drawable!")
        // SRC_ATOP keeps the drawable's alpha but paints its visible pixels with color, so an icon
        // keeps its shape and becomes solid color.
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
        return drawable
    }
}
