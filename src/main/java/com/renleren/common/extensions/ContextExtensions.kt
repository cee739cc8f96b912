package com.renleren.common.extensions

import android.app.AlertDialog
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Typeface
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.FontRes
import androidx.core.app.NotificationCompat
import androidx.core.content.res.ResourcesCompat
import com.renleren.common.CFApp
import io.reactivex.Single

/** The application context. */
val appContext: Context get() = CFApp.storedContext

fun Context.getFont(@FontRes font: Int): Typeface? = ResourcesCompat.getFont(this, font)

/** Asks a yes/no question; true when [yes] is tapped, false when dismissed otherwise. */
fun Context.confirmDialog(title: CharSequence?, message: CharSequence?, yes: String, no: String?): Single<Boolean> =
    Single.create(RxConfirmAlertSource(AlertDialog.Builder(this).setTitle(title).setMessage(message), yes, no))

/** A notification of [channel] that shows [message] under [title] and opens [pendingIntent] when tapped. */
fun Context.buildNotification(
    message: String,
    title: String,
    @DrawableRes smallIcon: Int,
    @ColorInt color: Int,
    bitmap: Bitmap? = null,
    pendingIntent: PendingIntent? = null,
    channel: String
): Notification = NotificationCompat.Builder(this, channel)
    .setSmallIcon(smallIcon)
    .setColor(color)
    .setContentTitle(title)
    .setContentText(message)
    .setStyle(NotificationCompat.BigTextStyle().bigText(message))
    .setLargeIcon(bitmap)
    .setContentIntent(pendingIntent)
    .setAutoCancel(true)
    .setDefaults(Notification.DEFAULT_ALL)
    .build()

/** Posts [notification]; each call gets a new id, so earlier notifications stay. */
fun Context.sendNotification(notification: Notification, id: Int = (System.currentTimeMillis() and 0x7fffffff).toInt()) {
    (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).notify(id, notification)
}
