/*
 * Registers the header, reservation form and reservation row classes of StaysRowVM with a
 * ViewHolderRegistration, each paired with a config that picks its layout and binder; all three
 * configs share one StaysActivity.
 */
package com.zalletra.stays

import com.renleren.common.utils.ViewHolderRegistration

import kotlin.Unit

internal class ReservationsModels(private val activity: StaysActivity) : (ViewHolderRegistration<StaysRowVM>) -> Unit {
    override fun invoke(registration: ViewHolderRegistration<StaysRowVM>) {
        registration.model(StaysRowVM.HeaderRow::class, HeaderRowModelConfig(activity))
        registration.model(StaysRowVM.ReservationFormRow::class, ReservationFormModelConfig(activity))
        registration.model(StaysRowVM.ReservationRow::class, ReservationRowModelConfig(activity))
    }
}
