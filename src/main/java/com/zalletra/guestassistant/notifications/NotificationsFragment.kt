/*
 * Shows the guest's notifications in a RecyclerView under relative-date headers, and marks them
 * all read once the fragment is on screen with the app in foreground. setUserVisibleHint feeds
 * visibility into a BehaviorSubject. That subject is combined with app foreground state and the
 * repository's unread count. The resulting completable stays in disposables from onViewCreated
 * until onDestroyView clears it.
 */
package com.zalletra.guestassistant.notifications

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.renleren.common.extensions.FormatterCache
import com.renleren.common.extensions.canLog
import com.renleren.common.utils.CodeUtils
import com.renleren.common.utils.Log
import com.zalletra.app.AppObservables
import com.zalletra.guestassistant.GuestAssistantAnalytics
import com.zalletra.guestassistant.R
import com.zalletra.translatedRelativeDate
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.exceptions.CompositeException
import io.reactivex.functions.Consumer
import io.reactivex.internal.functions.Functions
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.subjects.BehaviorSubject
import org.koin.android.ext.android.inject
import org.threeten.bp.LocalDate
import java.util.Locale
import java.util.concurrent.TimeUnit

class NotificationsFragment : Fragment() {
    companion object {
        private val TAG = NotificationsFragment::class.java.simpleName
    }

    private val notifsRepo: NotificationsRepository by inject()

    /**
     * This subject holds no value until setUserVisibleHint first runs, so combineLatest in
     * isVisibleObservable emits nothing before then.
     */
    private val isVisibleFragment: BehaviorSubject<Boolean> by lazy { BehaviorSubject.create<Boolean>() }

    /** true when the app is in foreground and this fragment is visible to the user */
    private val isVisibleObservable: Observable<Boolean> by lazy {
        Observables.combineLatest(
            AppObservables.system.appInForeground,
            isVisibleFragment,
        ) { inForeground, fragmentVisible -> inForeground && fragmentVisible }
    }

    /**
     * It is cleared rather than disposed, so it can take new subscriptions when the view is
     * created again.
     */
    val disposables = CompositeDisposable()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.list_recycler_view, container, false)
    }

    /**
     * The mark-read chain waits until visibility and unread count have been unchanged for 3
     * seconds, then acts only if the fragment is visible with a positive count. For example,
     * visible with 4 unread for 3 s calls markAllAsRead.
     */
    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        (view as RecyclerView).adapter = NotificationsAdapter(
            notifsRepo.observable.map { convertToViewModels(it) },
        )

        // When it becomes visible, tell all notifications are read
        var completable = Observables.combineLatest(isVisibleObservable, notifsRepo.unreadCount())
            .debounce(3, TimeUnit.SECONDS)
            .filter { it.first && it.second > 0 }
            .flatMapCompletable {
                // Errors are logged and completed here, so one failed call does not end the outer
                // stream, and later changes can trigger another attempt.
                notifsRepo.markAllAsRead()
                    .doOnError { e -> Log.w(TAG, "Mark All As Read Error -> Completing.", e) }
                    .onErrorComplete()
            }
        val msg = "Mark All As Read when visible"
        // The logging hooks are attached only when canLog holds; otherwise the chain is left as it
        // is.
        if (canLog) {
            completable = completable.doOnSubscribe {
                Log.v(TAG, msg + " [Subscribe]" + if (CodeUtils.isMainThread()) " [MainThread]" else "")
            }
        }
        if (canLog) {
            completable = completable.doOnDispose { Log.v(TAG, "$msg [Disposed]") }
        }
        // The consumer sees only failures of the outer chain, and logs each cause of a
        // CompositeException separately.
        disposables += completable.subscribe(
            Functions.EMPTY_ACTION,
            Consumer { e: Throwable ->
                if (e is CompositeException) {
                    Log.w(TAG, "$msg: error: ${e.message}")
                    e.exceptions.forEach { Log.w(TAG, "  \\--> $msg: error ${it.message}", it) }
                } else {
                    Log.w(TAG, "$msg: error: $e", e)
                }
            },
        )
    }

    /**
     * Groups keep the order in which their dates first appear, and each group gets a header.
     * Header ids count down from -1, so two groups give -1 and -2. An empty list yields a single
     * Empty row.
     */
    private fun convertToViewModels(notifications: List<VisibleNotification>): List<NotificationRow> {
        val today = LocalDate.now()
        val sdf = FormatterCache.get(Locale.getDefault(), FormatterCache.Style.MediumDateShortTime)

        var headerId = -1L
        return notifications.groupBy {
            translatedRelativeDate(it.time, today)
        }.flatMap { (dateHuman, items) ->
            listOf(NotificationRow.Header(headerId--, dateHuman)) +
                items.map { notification ->
                    NotificationRow.Notification(
                        notification.id,
                        notification.message,
                        notification.title,
                        notification.time.format(sdf),
                        notification.isRead,
                    )
                }
        }.takeIf { it.isNotEmpty() }
            ?: listOf(NotificationRow.Empty)
    }

    /**
     * Every change is pushed to isVisibleFragment, while analytics fire only on becoming visible
     * with an attached activity.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        isVisibleFragment.onNext(isVisibleToUser)

        if (isVisibleToUser) {
            activity?.let {
                GuestAssistantAnalytics.analytics.event("GUEST_ASSISTANT", "NOTIFICATION_LIST", null)
                GuestAssistantAnalytics.analytics.screen(it, "GUEST_ASSISTANT_NOTIFICATION_LIST")
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        disposables.clear()
    }
}
