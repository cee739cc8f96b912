package com.zalletra.guestassistant.notifications

/**
 * A row of the notifications list: a date header, a notification, or the empty-list row.
 */
sealed class NotificationRow(val id: Long) {
    data class Header(val headerId: Long, val text: String) : NotificationRow(headerId)

    data class Notification(
        val notificationId: Long,
        val message: String,
        val title: String?,
        val time: String,
        val isRead: Boolean
    ) : NotificationRow(notificationId)

    object Empty : NotificationRow(Long.MIN_VALUE)
}
