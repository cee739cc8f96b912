/*
 * Tints the given icon and works out its centering insets once, at construction, then stacks that
 * shared icon over a new circle in whatever background color each call asks for.
 */
package com.zalletra.common

import android.content.res.Resources
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.LayerDrawable

class MultiColorShortcutDrawableMaker(resources: Resources, icon: BitmapDrawable) : ShortcutDrawableMaker(resources) {

    private val tintedIcon: BitmapDrawable
    private val storedMargin: Rect

    init {
        // The defaults apply here: tint on, ICON_SIZE, and a white tint because borderOnly stays
        // false.
        val (ic, margin) = processIcon(icon)
        tintedIcon = ic
        storedMargin = margin
    }

    fun makeSingleStateIcon(backgroundColor: Int): LayerDrawable = makeSingleStateIcon(backgroundForColor(backgroundColor), tintedIcon, storedMargin)

}
