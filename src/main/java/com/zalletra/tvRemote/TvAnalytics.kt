/*
 * Sends fixed analytics events and screen views for the TV remote and video-on-demand screens to
 * the injected Analytics service. Most helpers go through tvEvent or vodEvent, which add the
 * TV_REMOTE or VOD category, so a press is logged as category, action and optional label, such as
 * TV_REMOTE / BTN_VOLUME / UP.
 */
package com.zalletra.tvRemote

import android.app.Activity

import com.zalletra.common.Analytics

import org.koin.standalone.KoinComponent
import org.koin.standalone.inject

object TvAnalytics : KoinComponent {
    const val CAT_TV = "TV_REMOTE"
    const val CAT_VOD = "VOD"

    /**
     * Resolved from Koin on first use, so Koin must be started before any method here is called.
     */
    val analytics by inject<Analytics>()

    /**
     * Both shortcut events use the HOME_SCREEN category; the label records whether check-in was
     * still needed.
     */
    internal fun shortcutCheckin() {
        analytics.event("HOME_SCREEN", "SELECT_TV", "NEEDS_CHECKIN")
    }

    internal fun shortcutTv() {
        analytics.event("HOME_SCREEN", "SELECT_TV", "ALREADY_CHECKED_IN")
    }

    /**
     * The label defaults to null, so events such as OPEN carry only category and action.
     */
    internal fun tvEvent(action: String, label: String? = null) = analytics.event(CAT_TV, action, label)

    internal fun tvRemoteScreen(activity: Activity) = analytics.screen(activity, CAT_TV)
    internal fun vodEvent(action: String, label: String? = null) = analytics.event(CAT_VOD, action, label)

    internal fun vodListScreen(activity: Activity) = analytics.screen(activity, "VOD_LIST")
    internal fun vodDetailScreen(activity: Activity) = analytics.screen(activity, "VOD_DETAIL")

    internal fun open() = tvEvent("OPEN")

    internal fun volUp() = tvEvent("BTN_VOLUME", "UP")
    internal fun volDown() = tvEvent("BTN_VOLUME", "DOWN")
    internal fun mute() = tvEvent("BTN_VOLUME", "MUTE")

    /**
     * Takes any button text as label; the named cursor helpers below send the same action with
     * fixed labels.
     */
    internal fun cursor(button: String) = tvEvent("BTN_CURSOR", button)

    internal fun powerOff() = tvEvent("BTN_POWER", "OFF")
    internal fun powerToggle() = tvEvent("BTN_POWER", "TOGGLE")

    internal fun cursorU() = tvEvent("BTN_CURSOR", "UP")
    internal fun cursorD() = tvEvent("BTN_CURSOR", "DOWN")
    internal fun cursorL() = tvEvent("BTN_CURSOR", "LEFT")
    internal fun cursorR() = tvEvent("BTN_CURSOR", "RIGHT")
    internal fun cursorOk() = tvEvent("BTN_CURSOR", "OK")
    internal fun cursorBack() = tvEvent("BTN_CURSOR", "BACK")

    internal fun channel(channel: String) = tvEvent("BTN_CHANNEL", channel)

    internal fun tvGuide() = tvEvent("BTN_TVGUIDE")

    internal fun openVOD() = tvEvent("BTN_VOD")

    internal fun selectedTv() = tvEvent("TV_PICKER_SELECTED_TV")
    internal fun showTvPicker() = tvEvent("TV_PICKER_SHOW")
    internal fun cancelTvPicker() = tvEvent("TV_PICKER_CANCEL")

    internal fun openFilter() = vodEvent("OPEN_FILTER")
    internal fun rew() = vodEvent("PLAYBACK", "REWIND")
    internal fun stop() = vodEvent("PLAYBACK", "STOP")
    internal fun play() = vodEvent("PLAYBACK", "PLAY")
    internal fun pause() = vodEvent("PLAYBACK", "PAUSE")
    internal fun ffwd() = vodEvent("PLAYBACK", "F_FWD")
    /**
     * These log under VOD, so volume presses on the video screens stay apart from volUp and
     * volDown under TV_REMOTE.
     */
    internal fun vodVolDown() = vodEvent("BTN_VOLUME", "DOWN")
    internal fun vodVolUp() = vodEvent("BTN_VOLUME", "UP")
}
