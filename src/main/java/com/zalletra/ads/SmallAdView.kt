/*
 * Ad view for small ads that shows each ad's small photo at a height-to-width ratio of 1/4.5. Its
 * constructor is private, so the only way to build one is wrapped, which puts it inside a
 * WrapperAdView.
 */
package com.zalletra.ads

import android.content.Context

/**
 * View para anúncios small.
 */
class SmallAdView private constructor(context: Context, screen: AdScreen) : BaseAdView(context, screen) {

    companion object {

        /**
         * About 0.222.
         */
        const val ratioHoW = 1.0 / 4.5

        fun wrapped(context: Context, screen: AdScreen): WrapperAdView = WrapperAdView(context, SmallAdView(context, screen))
    }

    override val imageTransform: Ad.() -> String? = Ad::photo_small

    override val ratioHoW: Double
        get() = SmallAdView.ratioHoW
}
