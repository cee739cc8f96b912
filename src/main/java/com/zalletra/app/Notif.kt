package com.zalletra.app

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.media.RingtoneManager
import android.os.Build
import android.os.Vibrator
import android.provider.Settings

import com.renleren.common.CFApp

/**
 * Does nothing below API 26. Registering an id that already exists does not reset settings the
 * user changed.
 */
fun createNotificationChannel(channel: Channel) {
  // Notification channels only exist on API 26+
  if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return

  NotificationChannel(channel.id, channel.name, channel.importance).also { mChannel ->
    mChannel.description = channel.description
    // Configure the notification channel.
    mChannel.enableLights(true)

    mChannel.enableVibration(true)
    mChannel.shouldVibrate()

    mChannel.shouldShowLights()
    mChannel.setShowBadge(true)
    mChannel.sound

    // Register the channel with the system
    val notificationManager = CFApp.storedContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    notificationManager.createNotificationChannel(mChannel)
  }
}

/**
 * Each of sound and vibration comes from the notification first, then from its channel on API 26+,
 * then from a default.
 */
fun Notification.playSoundAndVibration(context: Context = CFApp.storedContext, vibrator: Vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator) {
  val notificationChannel: NotificationChannel? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
    val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    notificationManager.getNotificationChannel(channelId)
  } else null

  // The default pattern starts at once, buzzes 200 ms, pauses 100 ms, then buzzes 200 ms.
  val vibObj = vibrate
      ?: notificationChannel?.vibrationPattern
      ?: longArrayOf(0, 200, 100, 200)

  val soundObj = sound
      ?: notificationChannel?.sound
      ?: Settings.System.DEFAULT_NOTIFICATION_URI!!

  val audioAttrs = audioAttributes ?: notificationChannel?.audioAttributes // used for the ringtone

  // Repeat index -1 plays the pattern once.
  vibrator.vibrate(vibObj, -1, audioAttributes)

  // A null ringtone skips the sound; vibration has already started.
  RingtoneManager.getRingtone(context, soundObj)?.apply {
    audioAttributes = audioAttrs
    play()
  }
}
