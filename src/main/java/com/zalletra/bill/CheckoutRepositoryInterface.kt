/*
 * Defines a checkout repository that exposes a polling-attempt count stream and refreshes a
 * checkout's status.
 */
package com.zalletra.bill

import io.reactivex.Completable
import io.reactivex.subjects.BehaviorSubject

interface CheckoutRepositoryInterface {
    val pollingNumberOfTries: BehaviorSubject<Number>
    
    fun refreshCheckoutStatus(checkoutId: Long?): Completable
}
