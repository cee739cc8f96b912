/*
 * Builds circular shortcut button drawables, each a BTN_SIZE square: a colored oval with an
 * optional icon centered on it. processIcon may tint an icon's bitmap and turns its scaled size
 * into equal side insets. makeSingleStateIcon then stacks background and icon in a LayerDrawable.
 * The normal and pressed ovals are created lazily, once, and shared by every drawable this
 * instance builds.
 */
package com.zalletra.common

import android.content.res.Resources
import android.graphics.Color.WHITE
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.StateListDrawable
import android.graphics.drawable.shapes.OvalShape

import com.renleren.common.extensions.tint
import com.renleren.common.utils.ImageUtils
import com.renleren.common.utils.MSDrawable
import com.renleren.common.utils.scaleToFit
import com.zalletra.common.ShortcutAdapter.Companion.BTN_SIZE
import com.zalletra.common.ShortcutAdapter.Companion.ICON_SIZE

open class ShortcutDrawableMaker(
        val resources: Resources,
        val normalColor: Int = 0, pressedColor: Int = 0,
        val borderOnly: Boolean = false
) {

    private val circleDrawable = lazy { backgroundForColor(normalColor) }
    private val pressedCircleDrawable = lazy { backgroundForColor(pressedColor) }

    /**
     * With no icon, the result is just the two circles as normal and pressed states, and tint and
     * largeIcon have no effect.
     */
    fun build(icon: BitmapDrawable?, tint: Boolean = true, largeIcon: Boolean = false): Drawable {
        val drawable = if (icon == null) {
            MSDrawable().normal(circleDrawable.value).pressed(pressedCircleDrawable.value).build()
        } else {
            val (ic, margin) = processIcon(icon, tint, largeIcon)
            makeNormalAndPressedIcon(ic, margin)
        }

        drawable.setBounds(0, 0, BTN_SIZE, BTN_SIZE)
        return drawable
    }

    fun buildSingleState(icon: BitmapDrawable, tint: Boolean = true, largeIcon: Boolean = false): LayerDrawable {
        val (ic, margin) = processIcon(icon, tint, largeIcon)
        return makeSingleStateIcon(circleDrawable.value, ic, margin).apply { setBounds(0, 0, BTN_SIZE, BTN_SIZE) }
    }

    private fun makeNormalAndPressedIcon(icon: BitmapDrawable, margin: Rect): StateListDrawable {
        val normal = makeSingleStateIcon(circleDrawable.value, icon, margin)
        val pressed = makeSingleStateIcon(pressedCircleDrawable.value, icon, margin)
        return MSDrawable().normal(normal).pressed(pressed).build()
    }

    protected fun processIcon(icon: BitmapDrawable, tint: Boolean = true, largeIcon: Boolean = false): Pair<BitmapDrawable, Rect> {

        // largeIcon lets the icon scale to the whole button instead of ICON_SIZE.
        val iconSize = if (largeIcon) BTN_SIZE else ICON_SIZE

        return     if (tint) {
            // Border-only makers tint the icon with the border color, filled ones with white.
            val background = icon.bitmap.tint(if (borderOnly) normalColor else WHITE)
            BitmapDrawable(resources, background) to updateMargin(icon, iconSize)
        } else {
            icon to updateMargin(icon, iconSize)
        }
    }

    private fun updateMargin(icon: BitmapDrawable, iconSize: Int): Rect {
        var margin = Rect(0, 0, icon.intrinsicWidth, icon.intrinsicHeight)
        // scales the rect in place
        margin.scaleToFit(Rect(0, 0, iconSize, iconSize), true)
        // Half the leftover space on each axis becomes the inset. With BTN_SIZE 100 and a scaled
        // rect of 60x30, the insets are 20 left and right and 35 top and bottom, and integer
        // division drops any odd pixel.
        val mx = (BTN_SIZE - margin.width()) / 2
        val my = (BTN_SIZE - margin.height()) / 2
        // This Rect holds insets, not coordinates, so left equals right and top equals bottom.
        margin = Rect(mx, my, mx, my)
        return margin
    }

    protected fun backgroundForColor(normalColor: Int): ShapeDrawable {
        return ShapeDrawable(OvalShape()).apply {
            paint.color = normalColor
            if (borderOnly) {
                paint.style = Paint.Style.STROKE
                paint.strokeWidth = 1 * ImageUtils.density
            }
        }
    }


    protected fun makeSingleStateIcon(background: ShapeDrawable, icon: Drawable, margin: Rect): LayerDrawable {
        val drawable = LayerDrawable(arrayOf(background, icon))

        if (borderOnly) {
            // A stroke is centered on the oval's edge, so half its width would fall outside the
            // bounds. The background is therefore inset by half the stroke plus one pixel,
            // truncated: density 3 gives 2.5, so an inset of 2.
            drawable.setLayerInset(0, (1 * ImageUtils.density / 2.0 + 1).toInt(), (1 * ImageUtils.density / 2.0 + 1).toInt(), (1 * ImageUtils.density / 2.0 + 1).toInt(), (1 * ImageUtils.density / 2.0 + 1).toInt())
        }

        drawable.setLayerInset(1, margin.left, margin.top, margin.right, margin.bottom)

        return drawable
    }

}
