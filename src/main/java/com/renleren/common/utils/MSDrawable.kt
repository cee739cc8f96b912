/*
 * Each setter stores one state's drawable or color and returns the builder for chaining; build()
 * and asColorStateList() then read everything stored at that moment, so later setter calls only
 * affect later builds. For a state, a drawable always beats a color, and a color becomes a shape
 * drawable only when icon() was given. The no-argument pressedColor() reads normalColor when
 * called, so normalColor must be set first, or it darkens transparent. Resource setters need the
 * Resources passed at construction.
 */
package com.renleren.common.utils

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.graphics.drawable.shapes.Shape
import android.view.View
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.content.res.ResourcesCompat
import com.renleren.common.shapes.ShapeUtils

/**
 * Builds multi-state drawables and color lists: a drawable or a color for the normal, pressed,
 * selected and disabled states. Colors are painted in the [icon] shape (a plain rectangle
 * without one). The disabled state wins over pressed, pressed over selected.
 */
class MSDrawable @JvmOverloads constructor(private val resources: Resources? = null) {

    constructor(context: Context) : this(context.resources)

    private var shape: Shape? = null
    private var normal: Drawable? = null
    private var pressed: Drawable? = null
    private var selected: Drawable? = null
    private var disabled: Drawable? = null
    /**
     * Nullable so that "not set" differs from a set color of 0, which is transparent.
     */
    @ColorInt private var normalColor: Int? = null
    @ColorInt private var pressedColor: Int? = null
    @ColorInt private var selectedColor: Int? = null
    @ColorInt private var disabledColor: Int? = null

    /** The shape colors are painted in. */
    fun icon(shape: Shape) = apply { this.shape = shape }

    fun normal(drawable: Drawable?) = apply { normal = drawable }
    fun normal(drawable: Drawable, @ColorInt tint: Int) = apply { normal = tinted(drawable, tint) }
    fun normal(bitmap: Bitmap, @ColorInt tint: Int) = apply { normal = tinted(bitmap(bitmap), tint) }
    fun normalRes(@DrawableRes res: Int) = apply { normal = res(res) }
    fun normalColor(@ColorInt color: Int) = apply { normalColor = color }

    fun pressed(drawable: Drawable?) = apply { pressed = drawable }
    fun pressedRes(@DrawableRes res: Int) = apply { pressed = res(res) }
    fun pressedColor(@ColorInt color: Int) = apply { pressedColor = color }
    /** The pressed color as a darker normal color. */
    fun pressedColor() = apply { pressedColor = darker(normalColor ?: Color.TRANSPARENT) }

    fun selected(drawable: Drawable?) = apply { selected = drawable }
    fun selected(drawable: Drawable, @ColorInt tint: Int) = apply { selected = tinted(drawable, tint) }
    fun selected(bitmap: Bitmap, @ColorInt tint: Int) = apply { selected = tinted(bitmap(bitmap), tint) }
    fun selectedRes(@DrawableRes res: Int) = apply { selected = res(res) }
    fun selectedColor(@ColorInt color: Int) = apply { selectedColor = color }

    fun disabled(drawable: Drawable?) = apply { disabled = drawable }
    fun disabledColor(@ColorInt color: Int) = apply { disabledColor = color }

    /** The StateListDrawable of the states given. */
    fun build(): StateListDrawable = StateListDrawable().apply {
        (disabled ?: disabledColor?.let(::colored))?.let { addState(intArrayOf(-android.R.attr.state_enabled), it) }
        (pressed ?: pressedColor?.let(::colored))?.let { addState(intArrayOf(android.R.attr.state_pressed), it) }
        (selected ?: selectedColor?.let(::colored))?.let { addState(intArrayOf(android.R.attr.state_selected), it) }
        (normal ?: normalColor?.let(::colored))?.let { addState(intArrayOf(), it) }
    }

    /** The colors given, as a ColorStateList (normal: transparent when not given). */
    fun asColorStateList(): ColorStateList {
        // The empty state set matches every state, so it goes last; the other colors go before it
        // so they are matched first.
        val states = mutableListOf<IntArray>()
        val colors = mutableListOf<Int>()
        // Drawables set through the drawable setters are ignored here. For example, with disabled
        // and pressed colors set, a disabled pressed view gets the disabled color.
        disabledColor?.let { states += intArrayOf(-android.R.attr.state_enabled); colors += it }
        pressedColor?.let { states += intArrayOf(android.R.attr.state_pressed); colors += it }
        selectedColor?.let { states += intArrayOf(android.R.attr.state_selected); colors += it }
        states += intArrayOf(); colors += normalColor ?: Color.TRANSPARENT
        return ColorStateList(states.toTypedArray(), colors.toIntArray())
    }

    /** Sets the built drawable as the view's background. */
    fun asBackground(view: View) {
        // Builds a new StateListDrawable on each call and replaces any background the view had.
        view.background = build()
    }

    /**
     * Without a shape, the color fills the whole bounds as a plain ColorDrawable.
     */
    private fun colored(color: Int): Drawable = shape?.let { ShapeUtils.shapeDrawable(it, color) } ?: ColorDrawable(color)

    /**
     * Throws IllegalStateException when the builder has no Resources or the resource gives no
     * drawable.
     */
    private fun res(res: Int): Drawable = ResourcesCompat.getDrawable(
        resources ?: error("MSDrawable needs Resources to load a resource"), res, null
    ) ?: error("No drawable $res")

    private fun bitmap(bitmap: Bitmap): Drawable = if (resources != null) BitmapDrawable(resources, bitmap) else BitmapDrawable(null, bitmap)

    /**
     * mutate() gives this drawable its own state, so the filter does not tint other drawables
     * loaded from the same resource. SRC_ATOP paints the tint only where the drawable already has
     * pixels, keeping its alpha.
     */
    private fun tinted(drawable: Drawable, tint: Int): Drawable =
        drawable.mutate().apply { setColorFilter(tint, PorterDuff.Mode.SRC_ATOP) }

    companion object {
        /** The color with 80% of its brightness, same alpha. */
        @JvmStatic
        fun darker(@ColorInt color: Int): Int {
            // For example, opaque red 0xFFFF0000 has brightness 1.0; scaled to 0.8 it becomes
            // 0xFFCC0000. Hue and saturation stay the same.
            val hsv = FloatArray(3)
            Color.colorToHSV(color, hsv)
            hsv[2] *= 0.8f
            return Color.HSVToColor(Color.alpha(color), hsv)
        }
    }
}
