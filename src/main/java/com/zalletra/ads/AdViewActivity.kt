/*
 * Shows one standard, one small and one full-screen ad view for the Home screen. They are stacked
 * under text labels in a vertical layout inside a scroll view. Every view is lazy, so onCreate
 * builds them all when it sets the content, and each resume reports AD_VIEW to analytics.
 */
package com.zalletra.ads

import android.os.Bundle
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.zalletra.common.keys.StatisticConstants

class AdViewActivity : AppCompatActivity() {

    private val standardAdView by lazy { StandardAdView.wrapped(this, AdScreen.Home) }
    private val smallAdView by lazy { SmallAdView.wrapped(this, AdScreen.Home) }
    private val fullScreenAdView by lazy { FullScreenAdView(this, AdScreen.Home) }

    /**
     * Building this layout forces the three lazy ad views, so they are created here in label
     * order.
     */
    private val linearLayout: LinearLayout by lazy {
        LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL

            addView(TextView(this@AdViewActivity).apply { text = "Standard:" })
            addView(standardAdView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

            addView(TextView(this@AdViewActivity).apply { text = "Small:" })
            addView(smallAdView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

            addView(TextView(this@AdViewActivity).apply { text = "Full:" })
            addView(fullScreenAdView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }

    }

    val scrollView: ScrollView by lazy {
        ScrollView(this).apply {
            addView(linearLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(scrollView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    override fun onResume() {
        super.onResume()

        // This runs on every resume, so returning to the activity reports the screen again.
        StatisticConstants.analytics.screen(this, "AD_VIEW")
    }
}
