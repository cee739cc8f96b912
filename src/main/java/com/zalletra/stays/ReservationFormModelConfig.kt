/*
 * Configures the reservation form row type by inflating R.layout.stays_reservation_form_row and
 * binding each view through ReservationFormBinder, which calls back into the activity.
 */
package com.zalletra.stays

import com.renleren.common.utils.ViewHolderRegistration

import kotlin.Unit

internal class ReservationFormModelConfig(private val activity: StaysActivity) : (ViewHolderRegistration.ModelConfig<StaysRowVM.ReservationFormRow>) -> Unit {
    override fun invoke(config: ViewHolderRegistration.ModelConfig<StaysRowVM.ReservationFormRow>) {
        config.inflate(R.layout.stays_reservation_form_row)
        config.binding(ReservationFormBinder(activity))
    }
}
