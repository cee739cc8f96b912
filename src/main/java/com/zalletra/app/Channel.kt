package com.zalletra.app

import android.app.NotificationManager

/**
 * A notification channel the app posts to; registered with [createNotificationChannel].
 */
sealed class Channel(val id: String, val name: String, val importance: Int, val description: String)

/** General notifications: requests, events, points and collections. */
object NotificationsChannel : Channel("notifications", "Notifications", NotificationManager.IMPORTANCE_DEFAULT, "Notifications about your stay, requests and events")

/** Messages of the guest assistant chat. */
object ChatChannel : Channel("chat", "Chat", NotificationManager.IMPORTANCE_HIGH, "Messages from the hotel's chat")
