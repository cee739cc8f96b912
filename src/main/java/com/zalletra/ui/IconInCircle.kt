/*
 * Builds a drawable showing a circle filled with the current theme's colorOverWhite, with an icon
 * tinted white and centred inside it. Both public entry points work out the icon's pixel size from
 * the circle size and load the image through UIL, either directly or as a bolts Task. They then
 * hand the bitmap to the private builder. If no bitmap arrives, the builder draws a white disc of
 * icon size in its place.
 */
package com.zalletra.ui

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import androidx.annotation.UiThread
import bolts.Task
import com.renleren.common.CFApp
import com.renleren.common.extensions.drawCentered
import com.renleren.common.extensions.tint
import com.renleren.common.utils.ImageUtils
import com.renleren.common.utils.UIL
import com.zalletra.app.AppObservables
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sqrt

object IconInCircle {
    /**
     * Draws an icon in a circle of `circleSizeDp` dp.
     * @param iconURL: The URL of the icon to draw.
     * @param circleSizeDp: Width & height of the bitmap in dp
     * @return: Returns a BitmapDrawable
     */
    fun iconInCircle(iconURL: String, circleSizeDp: Int): BitmapDrawable {
        // The icon is requested at its pixel size, which is the dp value from sizeForIconInCircle
        // multiplied by screen density.
        val icon = UIL.getImage(iconURL, (sizeForIconInCircle(circleSizeDp) * ImageUtils.density).roundToInt())
        return iconInCircle(icon, circleSizeDp)
    }

    @UiThread
    fun iconInCircleAsync(iconURL: String, circleSizeDp: Int): Task<BitmapDrawable> {
        val iconSize = (sizeForIconInCircle(circleSizeDp) * ImageUtils.density).roundToInt()
        // The continuation passes the task's result into the nullable builder, so a missing bitmap
        // falls back to the white disc.
        return UIL.loadTask(iconURL, iconSize, iconSize).continueWith { iconInCircle(it.result, circleSizeDp) }
    }

    /**
     * This is the side of a square inscribed in a circle of diameter circleSizeDp - 2, truncated
     * to whole dp; for example, 40 dp gives sqrt(38² / 2) = sqrt(722) ≈ 26.87, which becomes 26
     * dp.
     */
    private fun sizeForIconInCircle(circleSizeDp: Int) = sqrt((circleSizeDp - 2).toDouble().pow(2.0) / 2f).toInt()

    private fun iconInCircle(icon: Bitmap?, circleSizeDp: Int): BitmapDrawable {
        val circleSize = (circleSizeDp * ImageUtils.density).roundToInt()
        val sizeIn = sizeForIconInCircle(circleSizeDp)
        // The fallback disc is tinted white on the next line, so it shows as a plain white dot in
        // the coloured circle.
        var iconBitmap = icon ?: ImageUtils.getCircleBitmap((sizeIn * ImageUtils.density).roundToInt(), Color.WHITE)
        // The outer circle is circleSizeDp converted to pixels, and the icon is centred over it.
        val bmp = ImageUtils.getCircleBitmap(circleSize, AppObservables.currentTheme.colorOverWhite).drawCentered(iconBitmap.tint(Color.WHITE))
        return BitmapDrawable(CFApp.storedContext.resources, bmp)
    }
}
