/*
 * Starts the Pestana check-in from a PestanaPreCheckinForm state by passing its reservation data
 * and edit data to the view model; any other state or null reservation data throws.
 */
package com.zalletra.checkinpestana

import com.zalletra.checkinnonius.CheckinNoniusViewState
import com.zalletra.checkinnonius.CheckinNoniusViewState.PestanaPreCheckinForm

internal suspend fun checkinFromPestanaState(fragment: CheckinPestanaDialogFragment, state: CheckinNoniusViewState) {
    fragment.viewModel.checkinPestana(
        (state as PestanaPreCheckinForm).reservationEditData.reservationData!!,
        state.reservationEditData
    )
}
