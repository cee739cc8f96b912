/*
 * Forwards each header row binding to StaysActivity.bindHeader, passing the model first and the
 * view second.
 */
package com.zalletra.stays

import android.view.View

import kotlin.Unit

internal class HeaderRowBinder(private val activity: StaysActivity) : (View, StaysRowVM.HeaderRow) -> Unit {
    override fun invoke(v: View, m: StaysRowVM.HeaderRow) {
        activity.bindHeader(m, v)
    }
}
