/*
 * Supplies a new, empty BehaviorSubject<Boolean> with no initial value on each call.
 */
package com.zalletra.guestassistant.chat

import io.reactivex.subjects.BehaviorSubject

private object IsVisibleFragmentSubjectFactory : () -> BehaviorSubject<Boolean> {
    override fun invoke(): BehaviorSubject<Boolean> = BehaviorSubject.create()
}
