/*
 * Offers a billing shortcut that appears or disappears as setShortcutEnabled toggles a boolean
 * subject. A tap on the shortcut opens the Flutter "/bill" route, going through a check-in dialog
 * first unless the guest is already checked in. shortcutObservable is shared and replays its
 * latest value, so each subscriber at once gets either the current ShortcutItem or an empty
 * Optional.
 */
package unnamed

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.renleren.common.extensions.Optional
import com.renleren.common.utils.CodeUtils
import com.zalletra.R
import com.zalletra.app.AppObservables
import com.zalletra.app.t
import com.zalletra.checkinnonius.CheckinDialogConfig
import com.zalletra.checkinnonius.CheckinNoniusRepositoryInterface
import com.zalletra.checkinnonius.CheckinNoniusState
import com.zalletra.common.CheckinHelper
import com.zalletra.common.ShortcutItem
import com.zalletra.flutterModule.FlutterIntegrationInterface
import com.jakewharton.rx.replayingShare
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import org.koin.standalone.KoinComponent
import org.koin.standalone.get
import org.koin.standalone.inject

object BillIntegration : KoinComponent {
    val checkinManager: CheckinNoniusRepositoryInterface by inject()

    private val isShortcutEnabledSubject = BehaviorSubject.createDefault(false)
    /**
     * The subject starts at false, so the first emission is an empty Optional.
     * distinctUntilChanged means calling setShortcutEnabled(true) twice builds only one
     * ShortcutItem, and replayingShare keeps a single upstream subscription for all subscribers.
     */
    val shortcutObservable: Observable<Optional<ShortcutItem>> = isShortcutEnabledSubject
            .map { it }
            .distinctUntilChanged()
            .map { Optional(if (it) createShortcut() else null) }
            .replayingShare()

    fun setShortcutEnabled(enable: Boolean) {
        isShortcutEnabledSubject.onNext(enable)
    }

    /**
     * The click handler casts the view's context to FragmentActivity, so the shortcut must be
     * shown inside one or the cast throws ClassCastException.
     */
    private fun createShortcut(): ShortcutItem {
        // The long-press reset is attached only in demo mode; otherwise longClickListener is null.
        return ShortcutItem(
                name = t("Bill_title"),
                iconRes = R.drawable.ic_bill,
                clickListener = { checkinOrOpen(it.context as FragmentActivity) },
                longClickListener = if (AppObservables.isDemo) { _ ->
                    checkinManager.checkOut()
                    CodeUtils.toast("Clearing validation of reservation!")
                } else null
        )
    }

    fun checkinOrOpen(context: Context) {
        // blockingFirst blocks the calling thread until the state observable emits, and it hangs
        // if it never does.
        val state = checkinManager.state.blockingFirst()
        // Both branches yield an Intent, which is started below.
        val checkinDialogIntent = when (state) {
            CheckinNoniusState.NoCheckin -> {
                // When not checked in, the bill route goes to the check-in dialog as its
                // pendingIntent instead of being started directly.
                CheckinDialogConfig(
                        feature = "Billing",
                        pendingIntent = get<FlutterIntegrationInterface>().flutterRouteIntent("/bill"),
                        icon = R.drawable.ic_bill,
                        title = t("Bill_title"),
                        initialMessage = "${t("confirm_consult_bill")}\n${t("confirm_reservation_number")}",
                        successMessage = t("consult_bill_enabled"),
                        successContinueButton = t("open_bill"),
                        waitForRegistration = true
                ).run { CheckinHelper.getCheckinDialogIntent(context, this) }
            }
            is CheckinNoniusState.CheckedIn -> {
                get<FlutterIntegrationInterface>().flutterRouteIntent("/bill")
            }
        }
        context.startActivity(checkinDialogIntent)
    }
}
