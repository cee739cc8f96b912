/*
 * Sends door-lock analytics events through an Analytics instance that Koin injects lazily on first
 * use. The home-screen shortcut events use their own HOME_SCREEN category with fixed labels. Every
 * other event uses the DOORLOCK category, either with a fixed action name or with the caller's
 * action passed through event. screen forwards the activity and screen name unchanged.
 */
package com.zalletra.doorlock.integration

import android.app.Activity

import com.zalletra.common.Analytics

import org.koin.standalone.KoinComponent
import org.koin.standalone.inject

internal object OpenDoorAnalytics: KoinComponent {

    const val CAT = "DOORLOCK"

    /**
     * This is resolved on first access, so Koin must provide an Analytics definition before any
     * method here is called.
     */
    val analytics: Analytics by inject()

    internal fun shortcutCheckin() = analytics.event("HOME_SCREEN", "SELECT_SETUP_DOORLOCK", "NEEDS_CHECKIN")
    internal fun shortcutSetup() = analytics.event("HOME_SCREEN", "SELECT_SETUP_DOORLOCK", "ALREADY_CHECKED_IN")
    internal fun shortcutOpenDoor() = analytics.event("HOME_SCREEN", "SELECT_OPEN_DOOR")
    internal fun event(action: String) = analytics.event(CAT, action)
    internal fun screen(activity: Activity, name: String) = analytics.screen(activity, name)

    internal fun setupIntro() = analytics.event(CAT, "SETUP_INTRO")
    internal fun setupConfiguring() = analytics.event(CAT, "SETUP_CONFIGURING")
    internal fun setupCancel() = analytics.event(CAT, "SETUP_CANCEL")
    internal fun setupRetry() = analytics.event(CAT, "SETUP_RETRY")
    internal fun setupSuccessful() = analytics.event(CAT, "SETUP_SUCCESSFUL")
    internal fun setupFailed() = analytics.event(CAT, "SETUP_FAILED")

    internal fun scanning() = analytics.event(CAT, "SCANNING")
    internal fun doorOpened() = analytics.event(CAT, "DOOR_OPENED")
    internal fun doorFailed() = analytics.event(CAT, "DOOR_FAILED")

    internal fun cancelScanning() = analytics.event(CAT, "CANCEL_SCANNING")
    internal fun retryScanning() = analytics.event(CAT, "RETRY_SCANNING")
}
