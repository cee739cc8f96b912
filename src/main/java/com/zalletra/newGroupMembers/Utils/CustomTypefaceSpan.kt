/*
 * Applies one typeface to text both when it is measured and when it is drawn. If the paint's
 * current style has bold or italic that the new typeface lacks, those are faked with paint
 * settings.
 */
package com.zalletra.newGroupMembers.Utils

import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.MetricAffectingSpan

class CustomTypefaceSpan(private val typeface: Typeface?) : MetricAffectingSpan() {

    override fun updateDrawState(drawState: TextPaint) {
        apply(drawState)
    }

    override fun updateMeasureState(paint: TextPaint) {
        apply(paint)
    }

    private fun apply(paint: Paint) {
        val oldStyle = paint.typeface?.style ?: 0
        // Bits set in the old style but missing from the new one. For example, BOLD_ITALIC over a
        // plain typeface leaves both bits set, so both fakes apply.
        val fake = oldStyle and (this.typeface?.style ?: 0).inv()
        if (fake and Typeface.BOLD != 0) {
            paint.isFakeBoldText = true
        }

        if (fake and Typeface.ITALIC != 0) {
            paint.textSkewX = -0.25f
        }

        paint.typeface = this.typeface
    }
}
