/*
 * Sends analytics events and screen views for guest-assistant features through an injected
 * Analytics instance, filing every event under one category string and prefixing screen names with
 * it. Each named helper fixes its action string, and the screen helpers log an event and a screen
 * view for the same action.
 */
package com.zalletra.guestassistant

import android.app.Activity

import com.zalletra.common.Analytics

import org.koin.standalone.KoinComponent
import org.koin.standalone.inject

object GuestAssistantAnalytics : KoinComponent {

    const val CAT = "GUEST_ASSISTANT"

    /**
     * Koin's inject resolves this lazily on first access, so Koin must be started before any
     * helper runs.
     */
    val analytics by inject<Analytics>()

    internal fun event(action: String, label: String? = null) = analytics.event(CAT, action, label)

    internal fun screen(activity: Activity, name: String) = analytics.screen(activity, "${CAT}_$name")

    internal fun eventAndScreen(activity: Activity, action: String) {
        analytics.event(CAT, action, null)
        // For example, action CHAT produces the screen name GUEST_ASSISTANT_CHAT.
        analytics.screen(activity, "${CAT}_$action")
    }

    internal fun chat(activity: Activity) = eventAndScreen(activity, "CHAT")

    internal fun requestList(activity: Activity) = eventAndScreen(activity, "REQUEST_LIST")

    internal fun notifs(activity: Activity) = eventAndScreen(activity, "NOTIFICATION_LIST")

    internal fun requestDetails(activity: Activity) = eventAndScreen(activity, "REQUEST_DETAILS")

    internal fun profile(activity: Activity) = eventAndScreen(activity, "PROFILE")

    internal fun chatRegistrationPopup(activity: Activity) = eventAndScreen(activity, "CHAT_REGISTRATION_OPEN")

    /**
     * Submit and cancel record events only, with no screen view.
     */
    internal fun chatRegistrationPopupSubmit() = analytics.event(CAT, "CHAT_REGISTRATION_SUBMIT", null)
    internal fun chatRegistrationPopupCancel() = analytics.event(CAT, "CHAT_REGISTRATION_CANCEL", null)

    internal fun sendChatMessage() = analytics.event(CAT, "SEND_CHAT_MESSAGE", null)
    internal fun sendRequestMessage() = analytics.event(CAT, "SEND_REQUEST_MESSAGE", null)
}
