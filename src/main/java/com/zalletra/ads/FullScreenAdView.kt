/*
 * Builds a full screen ad view with two optional click callbacks, and a factory that wraps it in a
 * frame with a bottom bar. The view takes its image from the ad's large photo.
 */
package com.zalletra.ads

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import com.zalletra.setElevation

class FullScreenAdView(context: Context,
                       screen: AdScreen,
                       private val onAdOverrideClick: ((Ad) -> Unit)? = null,
                       private val onAdClick: ((Ad) -> Unit)? = null) : BaseAdView(context, screen) {

    /**
     * An override callback replaces the default handling entirely. Otherwise onAdClick runs first
     * and the base class handling follows.
     */
    override fun onAdClicked(it: Ad) {
        if (onAdOverrideClick != null) {
            onAdOverrideClick.invoke(it)
        } else {
            onAdClick?.invoke(it)
            super.onAdClicked(it)
        }
    }

    companion object {
        fun wrapped(context: Context,
                    screen: AdScreen,
                    onAdOverrideClick: ((Ad) -> Unit)? = null,
                    onAdClick: ((Ad) -> Unit)? = null): WrapperFrameLayout {
            val view = FullScreenAdView(context, screen, onAdOverrideClick, onAdClick)
            // The bar is built from the ad view itself.
            val bar = WrapperAdView.makeBottomBar(context, view, 0)
            bar.setElevation(true)
            // The bar is added before the ad view, so it is the frame's first child, aligned to
            // the bottom at full width.
            return WrapperFrameLayout(context, view, bar).apply {
                addView(bar, (FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM)))
                addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            }
        }
    }

    /**
     * Fixed value that overrides the base class property for this view.
     */
    override val ratioHoW = 1.711111111111111
    /**
     * An ad with no photo_large gives an empty string.
     */
    override val imageTransform: (Ad) -> String = { it.photo_large ?: "" }
}
