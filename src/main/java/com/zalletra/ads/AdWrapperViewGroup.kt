package com.zalletra.ads

import android.view.View
import android.view.ViewGroup

/**
 * Identifies views that wrap a [BaseAdView] together with a bar.
 */
interface AdWrapperViewGroup {
    val bar: ViewGroup
    val adView: BaseAdView

    /**
     * Reads only the ad's visibility, but sets bar and ad together; GONE frees their space.
     */
    var show: Boolean
        get() = adView.visibility == View.VISIBLE
        set(value) {
            bar.visibility = if (value) View.VISIBLE else View.GONE
            adView.visibility = if (value) View.VISIBLE else View.GONE
        }

    fun willReappear() = adView.willReappear()
}
