/*
 * Shows the incoming-call alert as a foreground notification: onStartCommand creates the channel,
 * builds one notification whose tap, full-screen and two button intents all open PhoneActivity
 * with a different "PhoneType" extra, then goes foreground and starts the ringtone. onDestroy
 * undoes both, so stopping the service is what silences the ring and removes the notification.
 */
package com.zalletra.voip

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import com.zalletra.R

/**
 * Rings and shows the heads-up notification of an incoming call while the app is in the
 * background: tapping it shows the ringing screen, its buttons answer or decline. PhoneActivity
 * stops the service once it takes the call over.
 */
class HeadsUpNotificationService : Service() {

    companion object {
        const val CHANNEL_ID = "VoipIncomingCall"
        const val NOTIFICATION_ID = 7001
        /** Extra of the start intent: who is calling. */
        const val EXTRA_REMOTE_CONTACT = "RemoteContact"
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A missing extra or intent leaves the contact null, which gives an empty title.
        val contact = intent?.getStringExtra(EXTRA_REMOTE_CONTACT)
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // High importance lets the notification appear as heads-up.
            manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_HIGH))
        }
        // Request codes 0, 1 and 2 keep the three PendingIntents apart, since their intents differ
        // only in extras, and FLAG_UPDATE_CURRENT would otherwise rewrite one shared intent.
        val ringing = phoneIntent("Ringing", contact, 0)
        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_field_phone)
                .setContentTitle(contact ?: "")
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .setOngoing(true)
                .setContentIntent(ringing)
                .setFullScreenIntent(ringing, true)
                .addAction(0, "Decline", phoneIntent("CallDeclined", contact, 1))
                .addAction(0, "Accept", phoneIntent("CallAccepted", contact, 2))
                .build()
        // A repeated start reuses NOTIFICATION_ID, so it replaces the notification instead of
        // adding one.
        startForeground(NOTIFICATION_ID, notification)
        // starRignTone stops any ringtone already playing first, so repeated starts never ring
        // twice.
        VoipHelper.starRignTone()
        // If the process is killed, the system does not restart the service.
        return START_NOT_STICKY
    }

    private fun phoneIntent(phoneType: String, contact: String?, requestCode: Int): PendingIntent =
            PendingIntent.getActivity(this, requestCode,
                    Intent(this, PhoneActivity::class.java)
                            .putExtra("PhoneType", phoneType)
                            .putExtra(EXTRA_REMOTE_CONTACT, contact)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

    override fun onDestroy() {
        VoipHelper.stopRingTone()
        stopForeground(true)
        super.onDestroy()
    }
}
