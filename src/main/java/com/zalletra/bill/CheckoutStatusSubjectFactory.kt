/*
 * Creates a new, empty BehaviorSubject of CheckoutStatus on each call, so no two calls return the
 * same subject.
 */
package com.zalletra.bill

import com.zalletra.guestassistant.CheckoutStatus
import io.reactivex.subjects.BehaviorSubject

internal object CheckoutStatusSubjectFactory : () -> BehaviorSubject<CheckoutStatus> {
  override fun invoke(): BehaviorSubject<CheckoutStatus> =
    BehaviorSubject.create()
}
