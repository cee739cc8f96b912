/*
 * Configures the reservation row type by inflating R.layout.stays_reservation_row and binding each
 * view through ReservationRowBinder, which delegates to the activity.
 */
package com.zalletra.stays

import com.renleren.common.utils.ViewHolderRegistration

import kotlin.Unit

internal class ReservationRowModelConfig(private val activity: StaysActivity) : (ViewHolderRegistration.ModelConfig<StaysRowVM.ReservationRow>) -> Unit {
    override fun invoke(config: ViewHolderRegistration.ModelConfig<StaysRowVM.ReservationRow>) {
        config.inflate(R.layout.stays_reservation_row)
        config.binding(ReservationRowBinder(activity))
    }
}
