/*
 * Shows the Home screen ad full screen, with a close button laid over it that finishes the
 * activity, and reports the screen to analytics on each resume.
 */
package com.zalletra.ads

import android.os.Bundle
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.appcompat.app.AppCompatActivity
import com.renleren.common.utils.ImageUtils
import com.zalletra.R
import com.zalletra.common.keys.StatisticConstants
import kotlin.math.roundToInt

/**
 * Full screen activity that shows an Ad with a button that lets the user close it.
 */
open class FullAdActivity : AppCompatActivity() {

    /**
     * Lazy, so the view is first built in onCreate, once the activity can serve as a Context.
     */
    private val fullScreenAdView by lazy { FullScreenAdView.wrapped(this, AdScreen.Home) }

    private val closeButton by lazy {
        val activity = this@FullAdActivity
        ImageButton(activity).apply {
            background = null
            setImageResource(R.drawable.close)
            setOnClickListener {
                activity.finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The ad must be set first: addContentView then lays the close button over it.
        setContentView(fullScreenAdView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))

        // Close button is 50dp square; plain ViewGroup.LayoutParams set no gravity.
        addContentView(closeButton, ViewGroup.LayoutParams((50 * ImageUtils.density).roundToInt(), (50 * ImageUtils.density).roundToInt()))
    }

    override fun onResume() {
        super.onResume()
        // Done in onResume, so every return to the foreground is reported again.
        StatisticConstants.analytics.screen(this, "FULL_AD")
    }
}
