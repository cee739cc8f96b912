/*
 * Supplies a new, empty BehaviorSubject of CheckinNoniusState on every invocation.
 */
package com.zalletra.checkinnonius

import io.reactivex.subjects.BehaviorSubject

internal object BehaviorSubjectFactory : () -> BehaviorSubject<CheckinNoniusState> {
    override fun invoke(): BehaviorSubject<CheckinNoniusState> = BehaviorSubject.create()
}
