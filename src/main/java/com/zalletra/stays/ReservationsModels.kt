package com.zalletra.stays

import com.renleren.common.utils.ViewHolderRegistration

import kotlin.Unit

internal class ReservationsModels(private val activity: StaysActivity) : (ViewHolderRegistration<StaysRowVM>) -> Unit {
    override fun invoke(it: ViewHolderRegistration<StaysRowVM>) {
        // Maps each of the three row classes to its own layout and binder, all bound by the same
        // activity.
        it.model(StaysRowVM.HeaderRow::class, HeaderRowModelConfig(activity))
        it.model(StaysRowVM.ReservationFormRow::class, ReservationFormModelConfig(activity))
        it.model(StaysRowVM.ReservationRow::class, ReservationRowModelConfig(activity))
    }
}
