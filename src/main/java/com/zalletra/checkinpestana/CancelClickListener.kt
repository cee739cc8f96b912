/*
 * Runs the supplied callback, then finishes the fragment's host activity if one is attached.
 */
package com.zalletra.checkinpestana

import android.view.View

class CancelClickListener(private val onClick: () -> Unit, private val fragment: CheckinPestanaDialogFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        onClick()
        fragment.activity?.finish()
    }
}
