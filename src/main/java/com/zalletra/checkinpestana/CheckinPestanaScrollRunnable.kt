/*
 * Runnable that smoothly scrolls the root ScrollView to the positive button's parent container.
 */
package com.zalletra.checkinpestana

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ScrollView
import com.zalletra.checkinnonius.R

class CheckinPestanaScrollRunnable(private val rootView: View) : Runnable {
    override fun run() = with(rootView) {
        val root: ScrollView = findViewById(R.id.root)
        val positiveBtn: Button = findViewById(R.id.positive_btn)
        // The vertical target is the parent's top. If that parent is not a ViewGroup, the as?
        // gives null and !! throws.
        root.smoothScrollTo(0, (positiveBtn.parent as? ViewGroup)!!.top)
    }
}
