/*
 * Holds the raw animation resource ids used by the open-door UI states, plus a helper that builds
 * a labelled button with a click listener.
 */
package com.zalletra.doorlock.integration

import android.content.Context
import android.view.View
import android.widget.Button
import com.zalletra.doorlockassaabloy.integration.R

private fun Context.button(text: String, onClick: (View)->Unit) = Button(this).apply {
    this.text = text
    setOnClickListener(onClick)
}

internal val animScan get() = R.raw.doorlock_anim_scan
internal val animOpen get() = R.raw.doorlock_anim_open
internal val animError get() = R.raw.doorlock_anim_error
