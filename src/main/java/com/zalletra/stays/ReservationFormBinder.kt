/*
 * Forwards each reservation form row binding to StaysActivity.bindReservationForm, passing the
 * model first and the view second.
 */
package com.zalletra.stays

import android.view.View

import kotlin.Unit

internal class ReservationFormBinder(private val activity: StaysActivity) : (View, StaysRowVM.ReservationFormRow) -> Unit {
    override fun invoke(v: View, m: StaysRowVM.ReservationFormRow) {
        activity.bindReservationForm(m, v)
    }
}
