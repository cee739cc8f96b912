/*
 * Helpers that crop, tint, scale, overlay and save Android bitmaps and wrap them in drawables.
 * Most return a new bitmap and leave the receiver as it is. drawCentered draws into the receiver.
 * toMutable may recycle the receiver, so a caller must stop using the original once it has been
 * copied. tintBitmap and tintedBitmapDrawable both go through tint.
 */
package com.renleren.common.extensions

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.os.Environment

import bolts.Task

import com.renleren.common.utils.Log
import com.renleren.common.utils.scaleRectToFit

import java.io.File
import java.io.FileOutputStream

import kotlin.math.max

/**
 * Takes the largest centered square. For a 400x300 bitmap, x becomes 50 and w becomes 300, so the
 * crop is 300x300 starting at (50,0); for a taller bitmap y is offset instead and the width is
 * kept.
 */
fun Bitmap.cropSquare(): Bitmap {
    var x = 0;
    var y = 0;
    var w = getWidth();
    val h = getHeight();
    if (w > h) {
        x = (w - h) / 2
        w = h
    } else {
        y = (h - w) / 2
    }
    return Bitmap.createBitmap(this, x, y, w, w /* ignore the rest of the square bitmap */)
}

/**
 * Fills a circle inscribed in the square from the origin to iconSizePx on each side, anti-aliased
 * so the edge is smooth.
 */
fun Canvas.drawCircle(color: Int, iconSizePx: Int) {
    val backgroundColor = Paint()
    backgroundColor.isAntiAlias = true
    backgroundColor.color = color
    drawCircle(iconSizePx / 2f, iconSizePx / 2f, iconSizePx / 2f, backgroundColor)
}

/**
 * Keeps only the receiver's alpha channel and paints it with color, so opaque pixels take the
 * color and transparent ones stay clear; an alpha-only bitmap is drawn with the paint's color,
 * which is what applies the tint.
 */
fun Bitmap.tint(color: Int): Bitmap {
    val alphaBitmap = extractAlpha()
    val alphaBitmapFilled = Bitmap.createBitmap(alphaBitmap.width, alphaBitmap.height, Bitmap.Config.ARGB_8888)

    val tintCanvas = Canvas(alphaBitmapFilled)

    val tintPaint = Paint()
    tintPaint.color = color
    tintCanvas.drawBitmap(alphaBitmap, 0F, 0F, tintPaint)

    return alphaBitmapFilled
}

/**
 * Draws overlay in the middle of the receiver itself and returns the same instance, so the
 * receiver must be mutable for the Canvas to accept it; a null overlay leaves it unchanged.
 */
fun Bitmap.drawCentered(overlay: Bitmap?): Bitmap {
    if (overlay == null) return this

    val canvas = Canvas(this)
    canvas.drawBitmap(overlay, (canvas.width - overlay.width) / 2f, (canvas.height - overlay.height) / 2f, null)
    return this
}

/**
 * Saves as PNG on a background thread, and the Task resolves with null in every case. Nothing is
 * written when external storage is not mounted, and write errors are only logged, never passed to
 * the Task.
 */
fun Bitmap.writeToFileInBackground(file: File): Task<Void> {
    return Task.callInBackground {
        if (Environment.getExternalStorageState() != Environment.MEDIA_MOUNTED) return@callInBackground null
        try {
            val parent = file.parentFile
            parent.mkdirs()
            // PNG is lossless, so the quality argument is ignored; use closes the stream even if
            // compress throws.
            FileOutputStream(file).use { compress(Bitmap.CompressFormat.PNG, 0, it) }
        } catch (e: Exception) {
            Log.e("ImageUtils", "WriteImageInBackground Failed for " + file.absolutePath, e)
        }
        null
    }
}

val Bitmap.sizeBitmap: Int
    get() = this.allocationByteCount

fun tintBitmap(r: Resources, resId: Int, color: Int): Bitmap {
    return BitmapFactory.decodeResource(r, resId).tint(color)
}

/**
 * sourceRect's size is read again after scaleRectToFit and becomes the output size.
 */
fun Bitmap.scaleToFitInside(maxWidth: Int, maxHeight: Int): Bitmap {
    val sourceRect = Rect(0, 0, getWidth(), getHeight())
    val destRect = Rect(0, 0, maxWidth, maxHeight)
    scaleRectToFit(sourceRect, destRect, true)
    return Bitmap.createScaledBitmap(this, sourceRect.width(), sourceRect.height(), true)
}

/**
 * Scales to cover destWidth x destHeight and trims the overflow evenly from both sides. For
 * example, a 400x200 source into 100x100 gives scales 0.25 and 0.5 and picks 0.5, so the 200x200
 * source region from (100,0) fills the output, optionally clipped to clipPath.
 */
fun Bitmap.scaleCenterCrop(destWidth: Int, destHeight: Int, clipPath: Path? = null): Bitmap {
    val sourceWidth = this.getWidth()
    val sourceHeight = this.getHeight()

    val xScale = destWidth * 1.0f / sourceWidth
    val yScale = destHeight * 1.0f / sourceHeight

    val scaleFactor = max(xScale, yScale)

    val scaledWidth = (destWidth / scaleFactor).toInt()
    val scaledHeight = (destHeight / scaleFactor).toInt()

    val left: Int = (sourceWidth - scaledWidth) / 2
    val top: Int = (sourceHeight - scaledHeight) / 2

    val targetRect = Rect(left, top, left + scaledWidth, top + scaledHeight)

    val dest = Bitmap.createBitmap(destWidth, destHeight, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(dest)
    if (clipPath != null) {
        canvas.clipPath(clipPath);
    }
    canvas.drawBitmap(this, targetRect, Rect(0, 0, destWidth, destHeight), Paint(Paint.ANTI_ALIAS_FLAG))

    return dest
}

fun Bitmap.toDrawableWithBounds(resources: Resources): BitmapDrawable {
    return BitmapDrawable(resources, this).apply {
        setBounds(0, 0, this@toDrawableWithBounds.width, this@toDrawableWithBounds.height)
    }
}

/**
 * Tints the underlying bitmap into a new drawable that keeps this drawable's bounds.
 */
fun BitmapDrawable.tintedBitmapDrawable(resources: Resources, color: Int): BitmapDrawable {
    val tintedBitmap = bitmap.tint(color)
    return BitmapDrawable(resources, tintedBitmap).apply { bounds = this@tintedBitmapDrawable.bounds }
}

fun Bitmap.rect() = Rect(0, 0, this.width, this.height)

/**
 * Returns the receiver if it is already mutable; otherwise it copies the bitmap in the same config
 * and recycles the original.
 */
fun Bitmap.toMutable(): Bitmap = if (this.isMutable) {
    this
} else {
    this.copy(this.config!!, true).also { this.recycle() }
}
