/*
 * Forwards each reservation row binding to StaysActivity.bindReservation, passing the model first
 * and the view second.
 */
package com.zalletra.stays

import android.view.View

import kotlin.Unit

internal class ReservationRowBinder(private val activity: StaysActivity) : (View, StaysRowVM.ReservationRow) -> Unit {
    override fun invoke(v: View, m: StaysRowVM.ReservationRow) {
        activity.bindReservation(m, v)
    }
}
