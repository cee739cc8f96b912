package com.zalletra.stays

import com.renleren.common.utils.ViewHolderRegistration

import kotlin.Unit

internal class ReservationFormModelConfig(private val activity: StaysActivity) : (ViewHolderRegistration.ModelConfig<StaysRowVM.ReservationFormRow>) -> Unit {
    override fun invoke(it: ViewHolderRegistration.ModelConfig<StaysRowVM.ReservationFormRow>) {
        // Each reservation form row inflates this layout, then binds through the activity's
        // bindReservationForm.
        it.inflate(R.layout.stays_reservation_form_row)
        it.binding(ReservationFormBinder(activity))
    }
}
