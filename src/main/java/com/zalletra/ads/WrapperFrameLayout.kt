/*
 * Exposes the given ad view and bar through AdWrapperViewGroup; it adds neither as a child.
 */
package com.zalletra.ads

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout

class WrapperFrameLayout(context: Context, override val adView: BaseAdView, override val bar: ViewGroup) : FrameLayout(context), AdWrapperViewGroup
