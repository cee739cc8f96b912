/*
 * Vertical layout that stacks an ad view with a bar holding page indicators and a sponsored label.
 * makeBottomBar builds the bar, which is created lazily on first use. Both children are added in a
 * posted Handler message, so the layout stays empty until the current message-loop pass ends.
 * barLast puts the bar below the ad when true and above it when false. load passes straight
 * through to the wrapped ad view.
 */
package com.zalletra.ads

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.renleren.common.shapes.ShapeUtils
import com.renleren.common.utils.ImageUtils
import com.zalletra.app.t
import kotlin.math.roundToInt

/**
 * Uma View que contem uma BaseAdView mais uma barra.
 */
class WrapperAdView(context: Context, override val adView: BaseAdView, barLast: Boolean = true) : LinearLayout(context), AdWrapperViewGroup {

    companion object {

        fun makeBottomBar(context: Context, adView: BaseAdView, backgroundColor: Int = Color.WHITE): LinearLayout {
            // The indicators are tied to adView through setup.
            val indicators = CirclePager(context)
                .apply { setup(adView) }

            // Padding is 3dp left, 0 top, 3dp right and 1dp bottom; at density 2 that is 6, 0, 6
            // and 2 px.
            val textView = TextView(context).apply {
                text = t("Label_wdaa_sponsored")
                // Gray rounded background with a 3dp corner radius.
                background = ShapeUtils.makeRoundRectDrawable((ImageUtils.density * 3).roundToInt(), Color.GRAY)
                setPadding(
                    (ImageUtils.density * 3).roundToInt(),
                    (0 * ImageUtils.density).roundToInt(),
                    (3 * ImageUtils.density).roundToInt(),
                    (ImageUtils.density * 1).roundToInt()
                )
                setTextColor(Color.WHITE)
                textSize = 10f
            }

            // The actual bar/layout
            val barLayout = LinearLayout(context).apply {
                orientation = LinearLayout.HORIZONTAL
                // 20dp horizontal and 2dp vertical padding.
                setPadding(
                    (ImageUtils.density * 20).roundToInt(),
                    (ImageUtils.density * 2).roundToInt(),
                    (20 * ImageUtils.density).roundToInt(),
                    (2 * ImageUtils.density).roundToInt()
                )
                addView(indicators)
                // This zero-size view takes all spare width through weight 1, pushing the
                // indicators to the left and the label to the right.
                addView(View(context), LinearLayout.LayoutParams(0, 0, 1f))
                addView(textView)
                setBackgroundColor(backgroundColor)
            }
            return barLayout
        }
    }

    /**
     * Uses the default white background.
     */
    override val bar: LinearLayout by lazy { makeBottomBar(context, adView) }

    init {
        orientation = LinearLayout.VERTICAL

        // Adds the bar and the ad view in a later message loop pass
        Handler().post {
            if (!barLast) addView(bar)
            addView(adView)
            if (barLast) addView(bar)
        }
    }

    fun load(screen: AdScreen) {
        adView.load(screen)
    }
}
