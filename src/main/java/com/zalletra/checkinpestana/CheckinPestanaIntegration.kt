/*
 * Decides whether Pestana online check-in is offered and builds the Intents that open its dialog.
 * refreshConfig reads the entity settings. A "PESID" entry switches the feature on through
 * activeSubject, and the accompanying-guests flag is captured. shortcutObservable turns
 * activeSubject into an optional home-screen shortcut. All three entry points, the shortcut click
 * and both intent builders, put the same CheckinDialogConfig under the "config" extra. They read
 * mandatoryAccompanyGuests when they run, so refreshConfig must have completed for the flag to
 * take effect.
 */
package com.zalletra.checkinpestana

import android.content.Context
import android.content.Intent
import android.view.View
import com.renleren.common.extensions.Optional
import com.zalletra.app.AppObservables
import com.zalletra.app.EntitySettingsStatus
import com.zalletra.app.t
import com.zalletra.checkinnonius.CheckinDialogConfig
import com.zalletra.checkinpestana.pestana.Reservation
import com.zalletra.common.ShortcutItem
import com.zalletra.common.StaysAnalytics
import io.reactivex.Completable
import io.reactivex.subjects.BehaviorSubject
import org.koin.standalone.KoinComponent
import org.koin.standalone.get

object CheckinPestanaIntegration : KoinComponent {

    private var active = false
    private fun setActive(b: Boolean) {
        activeSubject.onNext(b)
    }
    /**
     * Starts at false, so subscribers see the feature as inactive until refreshConfig has run.
     */
    val activeSubject = BehaviorSubject.createDefault(false)

    var mandatoryAccompanyGuests = false
        private set

    /**
     * Nothing happens until the Completable is subscribed. Without "PESID" no config is passed on,
     * so the repository keeps whatever state it already had.
     */
    fun refreshConfig(settings: EntitySettingsStatus.EntitySettings): Completable = Completable.fromCallable {
        val apiConfigPestana = settings.additionalConfigs["PESID"]
        val config = apiConfigPestana?.let { PestanaCloudConfig(it) }
        setActive(config != null)
        // Only the key's presence counts; a value such as "false" still makes guests mandatory.
        mandatoryAccompanyGuests = settings.additionalConfigs.containsKey("checkin_mandatory_additional_guests")
        config?.let { get<CheckinPestanaRepositoryInterface>().setConfig(it) }
    }

    /**
     * distinctUntilChanged keeps repeated equal values from rebuilding the shortcut. The item is
     * wrapped in Optional because the stream cannot emit null. An empty Optional is emitted when
     * inactive or on GP builds.
     */
    val shortcutObservable = activeSubject.distinctUntilChanged().map {
        // The long-click reset exists only in demo builds; otherwise longClickListener is null.
        val item = if (!it || AppObservables.build.isGP) null else
            ShortcutItem(
                name = t("checkin_online_shortcut")!!,
                iconRes = com.zalletra.checkinnonius.R.drawable.icon_online_check_in,
                clickListener = { v ->
                    StaysAnalytics.OnlineCheckin.run {
                        StaysAnalytics.analytics.event("HOME_SCREEN", "SELECT_ONLINE_CHECKIN")
                    }
                    with(v.context) {
                        startActivity(
                            Intent(
                                this,
                                CheckinPestanaDialogActivity::class.java
                            ).apply {
                                // mandatoryAccompanyGuests is read at click time, not when the
                                // shortcut was built.
                                putExtra(
                                    "config",
                                    CheckinDialogConfig("PestanaOnlineCheckin", null, initialMessage = t("welcome_title"),
                                        title = t("ONLINE_CHECK_IN"), successContinueButton = t("label_wdaa_continue"),
                                        icon = com.zalletra.checkinnonius.R.drawable.icon_online_check_in, mandatoryAdditionalGuests = mandatoryAccompanyGuests)
                                )
                            })
                    }
                },
                longClickListener = { _: View -> reset() }
                    .takeIf { AppObservables.isDemo }
            )
        Optional(item)
    }

    fun reset() {
        // Delegates to the repository's checkOut, which clears the persisted login and then pushes
        // NoLogin.
        get<CheckinPestanaRepositoryInterface>().checkOut()
    }

    /**
     * Same dialog config as the shortcut, with no reservation attached, so the dialog starts by
     * asking for one.
     */
    fun askForReservationIntent(context: Context) = Intent(context, CheckinPestanaDialogActivity::class.java)
        .apply {
            putExtra("config", CheckinDialogConfig("PestanaOnlineCheckin", null, initialMessage = t("welcome_title"),
                title = t("ONLINE_CHECK_IN"), successContinueButton = t("label_wdaa_continue"),
                icon = com.zalletra.checkinnonius.R.drawable.icon_online_check_in,
                mandatoryAdditionalGuests = mandatoryAccompanyGuests))
        }

    /**
     * Differs from askForReservationIntent only by passing the already known reservation as
     * pestanaReservation.
     */
    fun checkinWithReservationIntent(context: Context, reservation: Reservation) = Intent(context, CheckinPestanaDialogActivity::class.java)
        .apply {
            putExtra("config", CheckinDialogConfig("PestanaOnlineCheckin", null, initialMessage = t("welcome_title"),
                title = t("ONLINE_CHECK_IN"), successContinueButton = t("label_wdaa_continue"),
                icon = com.zalletra.checkinnonius.R.drawable.icon_online_check_in,
                mandatoryAdditionalGuests = mandatoryAccompanyGuests, pestanaReservation = reservation))
        }

}
