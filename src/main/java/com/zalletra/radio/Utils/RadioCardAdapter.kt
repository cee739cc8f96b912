package com.zalletra.radio.Utils

import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment

/**
 * An adapter interface for a ViewPager used to display CardFragment objects.
 */

interface RadioCardAdapter {

    val baseElevation:Float

    fun getCount(): Int

    /**
     * Returns null until that fragment's view has been created.
     */
    fun getCardViewAt(position:Int): CardView?

    fun getItem(position:Int): Fragment?
}
