package com.zalletra.voip

import android.Manifest
import android.app.KeyguardManager
import com.google.gson.Gson
import com.zalletra.api.ChatUserHistoryRecordDTO
import com.zalletra.app.AppRun
import com.zalletra.app.hotelWithSettings
import com.zalletra.app.t
import com.zalletra.checkin.checkInAndContinue
import com.zalletra.checkinnonius.CheckinDialogConfig
import com.zalletra.common.CheckinHelper
import com.zalletra.guestassistant.loadVoiceRepoFromChatUserHistoryRecordDTO
import com.zalletra.home.HomeActivity
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

private const val voice = """"voiceConfiguration": {"enablePBX": true, "hasCallReception": true, "hasKeyPad": true, "ipPBX": "pbx.hotel.example", "receptionPBX": "100"}"""

/**
 * Starts the app for the sample hotel with its PBX switched on (reception extension 100), the
 * phone's permissions granted, the screen locked, and the guest checked in; the stay record the
 * server answers then brings the room's extension, 201.
 */
fun startWithThePhone(): Pair<AppRun, HomeActivity> {
    val settings = File(hotelWithSettings("voip"), "entities/7/config/app.json")
    settings.writeText(settings.readText().replaceFirst("{", "{\n  $voice,"))
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.USE_SIP, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT)
    // The screen is locked, as when a call comes (Robolectric's keyguard fails a dismiss request of an unlocked one).
    shadowOf(RuntimeEnvironment.getApplication().getSystemService(KeyguardManager::class.java)).setKeyguardLocked(true)

    val run = AppRun().launch()
    val home = run.until(HomeActivity::class.java, 60)
    run.start(CheckinHelper.getCheckinDialogIntent(home, CheckinDialogConfig("OpenDoor", null, title = t("open_door"))))
    checkInAndContinue(run)
    loadVoiceRepoFromChatUserHistoryRecordDTO(Gson().fromJson("""{$voice, "voiceExtension":
            {"protocol": "tls", "roomNumber": "101", "extension": "201", "password": "s3cret"}}""", ChatUserHistoryRecordDTO::class.java)).blockingAwait()
    return run to home
}
