/*
 * Adds a gate to the repository interface that runs a Single only after its requirements are met,
 * showing a dialog first when they are not.
 */
package com.zalletra.checkinnonius

import androidx.fragment.app.FragmentActivity
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Only the first value of hasRequirements is read. When it is false the dialog's Maybe decides the
 * outcome, and if it completes empty, onSuccess is never called and the result completes empty.
 */
fun <T> CheckinNoniusRepositoryInterface.validateRequirementsWithDialog(context: FragmentActivity, icon: Int? = null, iconUrl: String? = null, title: String, onSuccess: () -> Single<T>): Maybe<T> =
    hasRequirements.distinctUntilChanged().firstOrError()
        .observeOn(AndroidSchedulers.mainThread())
        .flatMapMaybe { hasRequirements ->
            if (hasRequirements) Maybe.just(Unit) else CheckNoniusRequirementsDialog.obs(
                context, icon, iconUrl, title
            )
        }
        .flatMapSingleElement { onSuccess() }
