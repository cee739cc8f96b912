/*
 * Keeps a color as hue, saturation and value plus alpha, so a caller can change one part and get
 * the packed color back; Int.hsv runs a block on such a holder and returns the result.
 */
package com.renleren.common.extensions

import android.graphics.Color
import androidx.core.graphics.ColorUtils

class HSVColor(color: Int) {

    val hsv: FloatArray = FloatArray(3).also { floatArray ->
        Color.colorToHSV(color, floatArray)
    }

    var h: Float
        get() = hsv[HUE]
        set(value) {
            // Kotlin's % keeps the sign, so 360 is added before the second %: 400 becomes 40 and
            // -30 becomes 330.
            hsv[HUE] = ((value % 360) + 360) % 360
        }

    var s: Float
        get() = hsv[SAT]
        set(value) {
            // Saturation and value are clamped to 0..1, so 1.3 becomes 1 and -0.2 becomes 0.
            hsv[SAT] = value.coerceIn(0f, 1f)
        }

    var v: Float
        get() = hsv[VAL]
        set(value) {
            hsv[VAL] = value.coerceIn(0f, 1f)
        }

    var a: Int = Color.alpha(color)

    fun color() = ColorUtils.setAlphaComponent(Color.HSVToColor(hsv), a)

    companion object {
        const val HUE = 0
        const val SAT = 1
        const val VAL = 2
    }
}

inline fun Int.hsv(block: HSVColor.() -> Unit) = HSVColor(this).apply(block).color()
