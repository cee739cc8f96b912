/*
 * Builds the check-in input screen from the model's title, its stored fields (or the demo
 * reservation id) and the initial message in configs.
 */
package com.zalletra.checkinnonius

import com.zalletra.app.AppObservables

internal class CheckinNoniusInputLoader(private val model: CheckinNoniusDialogFragmentViewModel) {
    suspend fun load() = CheckinNoniusViewState.Input(
        model.title,
        model.store.read() ?: CheckinFieldsData(if (AppObservables.isDemo) model.repo.demoReservationId else null),
        model.configs?.initialMessage
    )
}
