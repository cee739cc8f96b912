/*
 * Polls one checkout through RxJava and reports on two subjects: the try counter, set back to 0 at
 * the start of each refresh and raised before each request, and the final status, pushed only when
 * polling ends with a response. Nothing is sent until the returned Completable is subscribed to,
 * and it completes only after checkoutStatus has the new value.
 */
package com.zalletra.bill

import com.zalletra.app.EntityConfig
import com.zalletra.bill.api.ApiCheckout
import com.zalletra.bill.api.CheckoutResponse
import com.zalletra.bill.api.CheckoutResponseCode
import com.zalletra.guestassistant.CheckoutRequestState
import com.zalletra.guestassistant.CheckoutStatus
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.TimeUnit

/**
 * Asks the backend how an express checkout went. The checkout is polled while the server still
 * reports it as created (or unknown), counting the tries, up to [MAX_TRIES]; the last answer is
 * kept in [checkoutStatus].
 */
class CheckoutRepository(private val api: ApiCheckout = ApiCheckout()) : CheckoutRepositoryInterface {

    /**
     * Starts at 0, so value!! always has a number to read.
     */
    override val pollingNumberOfTries: BehaviorSubject<Number> = BehaviorSubject.createDefault(0)

    val checkoutStatus: BehaviorSubject<CheckoutStatus> = CheckoutStatusSubjectFactory()

    override fun refreshCheckoutStatus(checkoutId: Long?): Completable {
        if (checkoutId == null) return Completable.error(IllegalArgumentException("No checkout to refresh"))
        pollingNumberOfTries.onNext(0)
        // The defer makes each repeat raise the counter and issue a new request. Without it, the
        // counter would be raised only once. If the server answers Created every time, the counter
        // reaches 10 on the tenth answer, takeUntil stops, and that answer is published after nine
        // 5-second pauses.
        return Single.defer {
            pollingNumberOfTries.onNext(pollingNumberOfTries.value!!.toInt() + 1)
            api.getCheckout(checkoutId, EntityConfig.entityId)
        }
                .timeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .onErrorResumeNext(ErrorSourceMapper<CheckoutResponse, Any>(TimeoutMessageRewriter(TAG, "getCheckout")))
                .repeatWhen { done -> done.delay(POLL_SECONDS, TimeUnit.SECONDS) }
                .takeUntil { !it.isPending() || pollingNumberOfTries.value!!.toInt() >= MAX_TRIES }
                .lastOrError()
                .doOnSuccess { checkoutStatus.onNext(CheckoutStatus(CheckoutRequestState.AVAILABLE, it.id, it.code, it.message)) }
                .ignoreElement()
    }

    /**
     * Only Created and Unknown keep the polling going; any other code ends it, and that response
     * is the one published.
     */
    private fun CheckoutResponse.isPending() = code == CheckoutResponseCode.Created || code == CheckoutResponseCode.Unknown

    companion object {
        private val TAG = CheckoutRepository::class.java.simpleName
        private const val TIMEOUT_SECONDS = 30L
        private const val POLL_SECONDS = 5L
        private const val MAX_TRIES = 10
    }
}
