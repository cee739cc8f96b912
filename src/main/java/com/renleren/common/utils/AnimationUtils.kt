package com.renleren.common.utils

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.TransitionDrawable
import android.view.View
import android.widget.ImageView

object AnimationUtils {

    /**
     * A cross-fade from [from] to [to]; a missing side is transparent. Crossfading is on, so
     * the old drawable fades out while the new fades in. When [from] is itself a transition, its
     * last layer is faded from, so repeated fades do not nest.
     */
    @JvmStatic
    fun getTransitionDrawable(from: Drawable?, to: Drawable?): TransitionDrawable {
        val start = if (from is TransitionDrawable && from.numberOfLayers > 0) from.getDrawable(from.numberOfLayers - 1) else from
        return TransitionDrawable(arrayOf(start ?: ColorDrawable(Color.TRANSPARENT), to ?: ColorDrawable(Color.TRANSPARENT)))
            .apply { isCrossFadeEnabled = true }
    }

    /** Replaces the image of [view] with [drawable], cross-fading over [millis]. */
    @JvmStatic
    fun setImageDrawableWithXFade(view: ImageView, drawable: Drawable?, millis: Int) {
        val transition = getTransitionDrawable(view.drawable, drawable)
        view.setImageDrawable(transition)
        transition.startTransition(millis)
    }

    @JvmStatic
    fun setImageBitmapWithXFade(view: ImageView, bitmap: Bitmap?, millis: Int) =
        setImageDrawableWithXFade(view, bitmap?.let { BitmapDrawable(view.resources, it) }, millis)

    /** Replaces the background of [view] with [drawable], cross-fading over [millis]. */
    @JvmStatic
    fun setBackgroundDrawableWithXFade(view: View, drawable: Drawable?, millis: Int) {
        val transition = getTransitionDrawable(view.background, drawable)
        view.background = transition
        transition.startTransition(millis)
    }

    /**
     * Fades [view] in (made VISIBLE, alpha to 1) or out (alpha to 0, then GONE) over [millis].
     * A view already in the target state is left alone.
     */
    @JvmStatic
    fun fade(fadeIn: Boolean, view: View?, millis: Int) {
        if (view == null) return
        view.animate().cancel()
        if (fadeIn) {
            if (view.visibility == View.VISIBLE && view.alpha == 1f) return
            if (view.visibility != View.VISIBLE) view.alpha = 0f
            view.visibility = View.VISIBLE
            view.animate().alpha(1f).setDuration(millis.toLong()).setListener(null)
        } else {
            if (view.visibility != View.VISIBLE) return
            view.animate().alpha(0f).setDuration(millis.toLong()).withEndAction {
                view.visibility = View.GONE
            }
        }
    }
}
