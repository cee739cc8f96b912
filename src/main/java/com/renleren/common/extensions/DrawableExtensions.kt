package com.renleren.common.extensions

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt
import com.renleren.common.utils.scaleRectToFit

fun <T : Drawable> T.tint(@ColorInt color: Int): T = apply { setColorFilter(color, PorterDuff.Mode.SRC_ATOP) }


/**
 * This overload takes 0xAARRGGBB literals that don't fit in Int. toInt keeps the low 32 bits,
 * which is the ARGB colour.
 */
fun <T : Drawable> T.tint(color: Long): T = apply { setColorFilter(color.toInt(), PorterDuff.Mode.SRC_ATOP) }


/** Creates a [Bitmap] from the drawable, optionally using [Drawable.bounds] as the size. */

fun Drawable.toBitmap(useBounds: Boolean = false): Bitmap = when {
    // Returns the drawable's own bitmap, not a copy, so drawing on the result changes the drawable
    // too.
    this is BitmapDrawable && this.bitmap != null -> this.bitmap
    else -> {
        val (w, h) = when {
            useBounds -> bounds.width() to bounds.height() // shouldn't return 0 if [useBounds] but just in case
            else -> intrinsicWidth to intrinsicHeight
        }
        // Sizes are clamped to at least 1 because createBitmap throws on zero or negative sizes.
        // Intrinsic sizes are -1 for drawables without a size, such as plain colours.
        Bitmap.createBitmap(w.coerceAtLeast(1), h.coerceAtLeast(1), Bitmap.Config.ARGB_8888).also {
            val canvas = Canvas(it)
            // This replaces the drawable's bounds for good, using the clamped bitmap size.
            setBounds(0, 0, it.width, it.height)
            draw(canvas)
        }
    }
}


/** Creates a [Bitmap] from the drawable, converted to [BitmapDrawable], optionally using [Drawable.bounds] as the size. */

fun Drawable.toBitmapDrawable(resources: Resources, useBounds: Boolean = false): BitmapDrawable = when {
    // The new BitmapDrawable wraps the same bitmap instance as this drawable.
    this is BitmapDrawable && this.bitmap != null -> BitmapDrawable(resources, this.bitmap)
    else -> {
        val (w, h) = when {
            useBounds -> bounds.width() to bounds.height() // shouldn't return 0 if [useBounds] but just in case
            else -> intrinsicWidth to intrinsicHeight
        }
        Bitmap.createBitmap(w.coerceAtLeast(1), h.coerceAtLeast(1), Bitmap.Config.ARGB_8888).let {
            val canvas = Canvas(it)
            setBounds(0, 0, it.width, it.height)
            draw(canvas)
            BitmapDrawable(resources, it)
        }
    }
}


fun Drawable.setBoundsThatFit(maxWidth: Int, maxHeight: Int) =
    this.apply {
        val rect = Rect(0, 0, intrinsicWidth, intrinsicHeight)
        scaleRectToFit(rect, Rect(0, 0, maxWidth, maxHeight), false)
        // Only the scaled size is used; the bounds always start at 0,0.
        setBounds(0, 0, rect.width(), rect.height())
    }


/** Sets the bounds of the drawable to fit within a [maxSide] by [maxSide] square. */

fun Drawable.setBoundsThatFit(maxSide: Int) =
    this.apply {
        val rect = Rect(0, 0, intrinsicWidth, intrinsicHeight)
        scaleRectToFit(rect, Rect(0, 0, maxSide, maxSide), false)
        setBounds(0, 0, rect.width(), rect.height())
    }


fun Drawable.desaturate() =
    this.apply {
        // Saturation 0 draws in greyscale. Setting this replaces any earlier colour filter, such
        // as one from tint.
        colorFilter = ColorMatrixColorFilter(ColorMatrix().apply { setSaturation(0f) })
    }


fun desaturateColorFilter() = ColorMatrixColorFilter(ColorMatrix().apply { setSaturation(0f) })
