package com.zalletra.requests.newRequests

import com.renleren.common.extensions.mapNotNull
import com.renleren.common.utils.Log
import com.zalletra.app.EntityConfig
import com.zalletra.guestassistant.requests.Request
import com.zalletra.guestassistant.requests.RequestsRepository
import io.reactivex.Completable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.koin.standalone.KoinComponent
import org.koin.standalone.inject
import org.threeten.bp.Instant
import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter

/**
 * Follows the stored Uniworld excursion requests that are not confirmed yet: each time they change
 * it lists the excursions from today to the latest excursion date and marks as confirmed the
 * requests whose excursion is now confirmed.
 */
class UniworldChecker : KoinComponent {

    private val requestsRepository: RequestsRepository by inject()
    private val uniworldApi: UniworldApi by inject()

    private var subscription: Disposable? = null

    /** Starts following the requests; a call while it already runs does nothing. */
    fun start() {
        if (subscription?.isDisposed == false) return
        subscription = requestsRepository.uniworldRequestsObservable
                .map { requests -> requests.filter { it.uniworld?.confirmed == false } }
                .switchMapCompletable { pending -> check(pending) }
                .subscribeOn(Schedulers.io())
                .subscribe({ Log.d(TAG, "start: completed") }, { Log.w(TAG, "start: error: $it", it) })
    }

    private fun check(pending: List<Request>): Completable {
        if (pending.isEmpty()) return Completable.complete()

        val dateFormat = DateTimeFormatter.ofPattern("yyyyMMdd")
        val today = LocalDate.now()
        val lastDate = pending.mapNotNull { it.uniworld?.excursionDate?.toLocalDate() }.maxOrNull()?.takeIf { it.isAfter(today) } ?: today

        return EntityConfig.status.mapNotNull { it as? EntityConfig.Status.Loaded }
                .firstOrError()
                .map { it.settings.appConfig.noniusTenant ?: "" }
                .flatMap { tenant -> uniworldApi.listExcursions(tenant, today.format(dateFormat), lastDate.format(dateFormat)) }
                .map { excursions ->
                    val confirmed = excursions.filter { it.isConfirmed }.map { it.id }.toSet()
                    pending.mapNotNull { request ->
                        request.uniworld?.takeIf { it.id in confirmed }?.let { request.copy(uniworld = it.copy(confirmed = true, lastCheck = Instant.now())) }
                    }
                }
                .flatMapCompletable { updated ->
                    if (updated.isEmpty()) Completable.complete()
                    else Completable.fromAction { requestsRepository.store(updated) }
                }
                // A failed check is logged; the next change of the requests checks again.
                .doOnError { Log.w(TAG, "check: error: $it", it) }
                .onErrorComplete()
    }

    companion object {
        private val TAG: String = UniworldChecker::class.java.simpleName
    }
}
