/*
 * Click listener that finishes the fragment's host activity, or does nothing when detached.
 */
package com.zalletra.checkinpestana

import android.view.View

internal class FinishActivity(private val fragment: CheckinPestanaDialogFragment): (View) -> Unit {
    override fun invoke(v: View) {
        fragment.activity?.finish()
    }
}
