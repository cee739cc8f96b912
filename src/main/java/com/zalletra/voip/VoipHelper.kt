package com.zalletra.voip

import android.media.Ringtone
import android.media.RingtoneManager
import com.google.gson.Gson
import com.renleren.common.CFApp
import io.flutter.plugin.common.MethodChannel
import io.reactivex.Completable

/**
 * The ringtone of an incoming call, and the call log kept on the Flutter side: each call is logged
 * when it starts, as missed until it is picked up, and its final entry is sent when it ends.
 */
object VoipHelper {

    private val gson = Gson()

    private var ringtone: Ringtone? = null

    /** The log entry of the call going on, null between calls. */
    private var currentCallLog: VoipCallLog? = null

    fun starRignTone() {
        stopRingTone()
        ringtone = RingtoneManager.getRingtone(CFApp.storedContext, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE))
        ringtone?.play()
    }

    fun stopRingTone() {
        ringtone?.stop()
        ringtone = null
    }

    fun addCallLog(callLog: VoipCallLog, channel: MethodChannel) {
        currentCallLog = callLog
        channel.invokeMethod("addCallLog", gson.toJson(callLog))
    }

    /** The call going on was answered, so it is no longer missed. */
    fun pickUpCallToLog(channel: MethodChannel) {
        currentCallLog = currentCallLog?.copy(missed = false)
        currentCallLog?.let { channel.invokeMethod("updateCallLog", gson.toJson(it)) }
    }

    /** Sends the final entry of the call going on, when there is one, and closes it. */
    fun endCurrentCallToLog(channel: MethodChannel): Completable = Completable.fromAction {
        currentCallLog?.let { channel.invokeMethod("updateCallLog", gson.toJson(it)) }
        currentCallLog = null
    }
}
