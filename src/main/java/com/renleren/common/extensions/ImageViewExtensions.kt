/*
 * Cross-fades an ImageView to a new drawable, and applies a tint as a color filter.
 */
package com.renleren.common.extensions

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.TransitionDrawable
import android.widget.ImageView

fun ImageView.xfadeNewImageDrawable(newDrawable: Drawable, millis: Int = 200) {
    val oldDrawable = drawable.let {
        // Taking layer 1 of an existing TransitionDrawable fades from the image last shown, so
        // repeated calls do not nest transitions; with no drawable the fade starts from
        // transparent.
        when (it) {
            null                  -> ColorDrawable(Color.TRANSPARENT)
            is TransitionDrawable -> it.getDrawable(1)
            else                  -> it
        }
    }
    TransitionDrawable(arrayOf(oldDrawable, newDrawable)).apply {
        isCrossFadeEnabled = true
        this@xfadeNewImageDrawable.setImageDrawable(this)
        startTransition(millis)
    }
}

fun ImageView.tint(color: Int): ImageView = apply { setColorFilter(color) }
