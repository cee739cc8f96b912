/*
 * Makes the card at the ViewPager's current page taller than the others and, during a swipe,
 * shifts height from the outgoing card to the incoming one. The constructor registers the object
 * as a page change listener, so scroll callbacks arrive without further setup. enableScaling
 * switches the effect on or off and resizes the current card at once. onPageScrolled interpolates
 * the two heights, and onPageSelected resets cards two positions away to the base height.
 * transformPage and onPageScrollStateChanged do nothing.
 */
package com.zalletra.radio.Utils

import android.view.View

import androidx.viewpager.widget.ViewPager

import com.renleren.common.extensions.setLpHeight
import com.renleren.common.utils.ImageUtils
import com.renleren.common.utils.Log

import kotlin.math.roundToInt

class RadioShadowTransformer(
    private val viewPager: ViewPager,
    private val cardAdapter: RadioCardAdapter
) : ViewPager.OnPageChangeListener, ViewPager.PageTransformer {

    /**
     * Holds the previous positionOffset so the next onPageScrolled call can compare against it and
     * tell which way the swipe is going.
     */
    private var lastOffset = 0f

    private var scalingEnabled = false

    /**
     * Heights are in pixels, scaled by ImageUtils.density; an enlarged card is baseHeight plus
     * titleHeight. With density 2 that gives 210 + 172 = 382.
     */
    private val baseHeight = (105 * ImageUtils.density).roundToInt()
    private val titleHeight = (86 * ImageUtils.density).roundToInt()


    init {
        viewPager.addOnPageChangeListener(this)
    }

    fun enableScaling(enable: Boolean) {
        when {
            // Only a change of state resizes anything, so calling with the current value just
            // stores it again.
            scalingEnabled && !enable -> {
                // shrink main card
                val cardView = cardAdapter.getCardViewAt(viewPager.currentItem)
                cardView?.setLpHeight(baseHeight)
            }
            !scalingEnabled && enable -> {
                // grow main card
                val cardView = cardAdapter.getCardViewAt(viewPager.currentItem)
                cardView?.setLpHeight(baseHeight + titleHeight)
            }
        }
        scalingEnabled = enable
    }

    /*
    This is called when the Current card is changing
     */
    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {

        val realCurrentPosition: Int
        val nextPosition: Int
        // When the offset falls compared with the last callback, the page at position + 1 counts
        // as the current one and the offset is inverted. Example: position 3 with the offset
        // dropping from 0.6 to 0.4 gives current 4, next 3 and realOffset 0.6.
        val realOffset: Float = when {
            lastOffset > positionOffset -> {
                realCurrentPosition = position + 1
                nextPosition = position
                1 - positionOffset
            }
            else -> {
                nextPosition = position + 1
                realCurrentPosition = position
                positionOffset
            }
        }

        // On the last page position + 1 equals the count, so the call returns without resizing
        // anything.
        if (nextPosition > cardAdapter.getCount() - 1
            || realCurrentPosition > cardAdapter.getCount() - 1
        ) {
            return
        }

        val currentCard = cardAdapter.getCardViewAt(realCurrentPosition)


        var currentCardHeight : Int

        currentCard?.apply {
            // Example with base 210, title 172 and realOffset 0.25: the current card gets 210 +
            // 129 = 339 and the next card gets 210 + 43 = 253. Heights are always computed but
            // applied only while scaling is enabled.
            currentCardHeight = (baseHeight + titleHeight * (1 - realOffset)).toInt()
            if (scalingEnabled) setLpHeight(currentCardHeight)
        }

        val nextCard = cardAdapter.getCardViewAt(nextPosition)

        nextCard?.apply {
            currentCardHeight = (baseHeight + titleHeight * realOffset).toInt()
            if (scalingEnabled) setLpHeight(currentCardHeight)
        }

        // Stored after the resizing, so the direction test in the next call compares against this
        // callback.
        lastOffset = positionOffset
    }

    /*
    This is called when the page is settled on a new position. Only other cards are resized here, not the current one
     */
    override fun onPageSelected(position: Int) {
        // Resets the cards two positions from the newly selected page to base height. Example with
        // 10 cards: position 1 resets only 3, position 5 resets 3 and 7, and position 8 resets
        // only 6. Any exception from the adapter is logged and not rethrown.
        try {
            if (position < 2) {
                if ((position + 2) < cardAdapter.getCount()) {
                    cardAdapter.getCardViewAt(position + 2)?.setLpHeight(baseHeight)
                }
            } else if (position in 2..(cardAdapter.getCount() - 3)) {
                cardAdapter.getCardViewAt(position - 2)?.setLpHeight(baseHeight)

                if ((position + 2) < cardAdapter.getCount()) {
                    cardAdapter.getCardViewAt(position + 2)?.setLpHeight(baseHeight)
                }
            } else if (position > cardAdapter.getCount() - 3) {
                cardAdapter.getCardViewAt(position - 2)?.setLpHeight(baseHeight)
            }
        } catch (e : Exception){
            Log.i("wrong position error", "error: ${e.message}")
        }
    }

    override fun onPageScrollStateChanged(state: Int) {}
    override fun transformPage(page: View, position: Float) {}
}
