/*
 * Click handler that finishes the fragment's activity without logging analytics; it does nothing
 * when there is no activity.
 */
package com.zalletra.checkinpestana

import android.view.View

class CheckinPestanaCloseListener(private val fragment: CheckinPestanaDialogFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        fragment.activity?.finish()
    }
}
