/*
 * Draws a red filled circle with centred white bold text, either onto a given canvas or into a new
 * square bitmap of the diameter. Setting number also sets text, and values under 7 shift the text
 * one pixel left. The text position is measured once per text length and kept across draws.
 */
package com.zalletra.common

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import com.renleren.common.utils.ImageUtils
import com.renleren.common.utils.offsetToCenterIn
import kotlin.math.roundToInt

/** Draws ping badge */
class BadgeDrawer(private val diameter: Int = (14 * ImageUtils.density).roundToInt()) {

    private val radius: Float
    private val redPaint: Paint
    private val whiteTextPaint: Paint

    init {
        radius = diameter / 2f
        redPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.RED
            style = Paint.Style.FILL
        }
        whiteTextPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            // Text is 70% of the diameter, e.g. 14dp at density 2 gives diameter 28 and text size
            // 19.6.
            textSize = diameter * .7f
            typeface = Typeface.DEFAULT_BOLD
            textAlign = Paint.Align.LEFT
        }
    }

    var number: Int? = null
        set(value) {
            field = value
            text = value?.toString() ?: ""
            adjustment = if (value != null && value < 7) -1 else 0
        }

    var text = ""

    private var rectForLength: Int? = null
    private val rect = Rect()
    private val rectF = RectF()
    private var adjustment = 0

    fun onDraw(canvas: Canvas) {
        val length = text.length

        // The cached position is reused whenever the length is unchanged, even on a canvas with
        // different clip bounds, since it was centred in the clip of the canvas drawn when the
        // length last changed.
        if (rectForLength == null || length != rectForLength) {
            rectForLength = text.length
            val textForSize = StringBuilder(length).apply {
                // Measuring a run of zeros gives every text of the same length the same bounds, so
                // 12 and 98 both sit where 00 would.
                repeat(text.length) { append('0') }
            }.toString()

            whiteTextPaint.getTextBounds(textForSize, 0, text.length, rect)
            rectF.set(rect)
            rectF.offsetToCenterIn(canvas.clipBounds)
        }

        canvas.drawCircle(radius, radius, radius, redPaint)
        // The text baseline is the bottom of the measured bounds, so the digits end at the lower
        // edge of the centred box.
        canvas.drawText(text, 0, text.length, rectF.left + adjustment, rectF.bottom, whiteTextPaint)
    }

    fun createBitmap(number: Int?): Bitmap {
        this.number = number
        val bitmap = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888)
        onDraw(Canvas(bitmap))
        return bitmap
    }
}
