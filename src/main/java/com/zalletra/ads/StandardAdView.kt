/*
 * Ad view for standard ads that shows each ad's standard photo at a height-to-width ratio of 0.5.
 * It passes an optional onDisplay callback to BaseAdView. It is built only through wrapped, which
 * puts it inside a WrapperAdView.
 */
package com.zalletra.ads

import android.content.Context
import kotlin.jvm.JvmStatic

/**
 * View para anúncios standard.
 */
class StandardAdView private constructor(
    context: Context,
    screen: AdScreen,
    onDisplay: (() -> Unit)? = null
) : BaseAdView(context, screen, onDisplay) {

    companion object {

        const val ratioHoW = 0.5

        /**
         * JvmStatic lets Java call wrapped on the class directly, but Java callers must pass all
         * three arguments because there is no JvmOverloads.
         */
        @JvmStatic
        fun wrapped(context: Context, screen: AdScreen, onDisplay: (() -> Unit)? = null): WrapperAdView =
            WrapperAdView(context, StandardAdView(context, screen, onDisplay))
    }

    override val imageTransform: Ad.() -> String? = Ad::photo_standard

    override val ratioHoW: Double
        get() = StandardAdView.ratioHoW
}
