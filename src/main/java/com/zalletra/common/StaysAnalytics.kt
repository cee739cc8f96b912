/*
 * Records stays and online check-in analytics, mostly as events under the STAYS category through a
 * Koin-injected Analytics. Screen views go through GuestAssistantAnalytics.analytics instead, with
 * names prefixed STAYS_. Each OnlineCheckin method maps one user step to a fixed action string.
 */
package com.zalletra.common

import android.app.Activity
import com.zalletra.guestassistant.GuestAssistantAnalytics
import org.koin.standalone.KoinComponent
import org.koin.standalone.inject

object StaysAnalytics : KoinComponent {
    const val CAT = "STAYS"

    /**
     * Resolved lazily by Koin on first access, so a definition must be registered before any event
     * is sent.
     */
    val analytics: Analytics by inject()

    internal fun staysEvent(action: String, label: String? = null) =
        analytics.event(CAT, action, label)

    /**
     * Joins the category and name with an underscore, so screen(activity, "MENU") reports
     * "STAYS_MENU".
     */
    internal fun screen(activity: Activity, name: String) =
        GuestAssistantAnalytics.analytics.screen(activity, CAT + "_" + name)


    object OnlineCheckin {
        // Logged under the HOME_SCREEN category rather than STAYS.
        internal fun shortcut() = analytics.event("HOME_SCREEN", "SELECT_ONLINE_CHECKIN")

        internal fun screen(activity: Activity) =
            GuestAssistantAnalytics.analytics.screen(activity, CAT + "_" + "ONLINE_CHECKIN")

        internal fun askReservation() = staysEvent("ONLINE_CHECKIN_ASK_RESERVATION")
        internal fun askReservationCancel() = staysEvent("ONLINE_CHECKIN_ASK_RESERVATION_CANCEL")
        internal fun askReservationSubmit() = staysEvent("ONLINE_CHECKIN_ASK_RESERVATION_SUBMIT")

        // The label defaults to null, so the event is sent without one unless a detail is given.
        internal fun invalidReservation(label: String? = null) = staysEvent("ONLINE_CHECKIN_INVALID_RESERVATION",label)
        internal fun invalidReservationRetry() = staysEvent("ONLINE_CHECKIN_INVALID_RESERVATION_RETRY")
        internal fun invalidReservationCancel() = staysEvent("ONLINE_CHECKIN_INVALID_RESERVATION_CANCEL")

        internal fun reservationCannotCheckin() = staysEvent("ONLINE_CHECKIN_RESERVATION_CANNOT_CHECKIN")
        internal fun reservationCannotCheckinRetry() = staysEvent("ONLINE_CHECKIN_RESERVATION_CANNOT_CHECKIN_RETRY")
        internal fun reservationCannotCheckinCancel() = staysEvent("ONLINE_CHECKIN_RESERVATION_CANNOT_CHECKIN_CANCEL")

        internal fun guestDetailsAsk() = staysEvent("ONLINE_CHECKIN_GUEST_DETAILS_ASK")
        internal fun guestDetailsCancel() = staysEvent("ONLINE_CHECKIN_GUEST_DETAILS_CANCEL")
        internal fun guestDetailsSubmit() = staysEvent("ONLINE_CHECKIN_GUEST_DETAILS_SUBMIT")
        internal fun guestDetailsSubmitSuccess() = staysEvent("ONLINE_CHECKIN_GUEST_DETAILS_SUBMIT_SUCCESS")
        internal fun guestDetailsSubmitFail(label: String? = null) = staysEvent("ONLINE_CHECKIN_GUEST_DETAILS_SUBMIT_FAIL", label)
        internal fun guestDetailsSubmitFailRetry() = staysEvent("ONLINE_CHECKIN_GUEST_DETAILS_SUBMIT_FAIL_RETRY")
        internal fun guestDetailsSubmitFailCancel() = staysEvent("ONLINE_CHECKIN_GUEST_DETAILS_SUBMIT_FAIL_CANCEL")
    }
}
