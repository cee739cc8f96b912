/*
 * Contract for notification storage: put adds entries, observable and unreadCount stream current
 * state, and markAllAsRead and clear complete asynchronously.
 */
package com.zalletra.guestassistant.notifications

import io.reactivex.Completable
import io.reactivex.Observable

/**
 * Interface to manipulate notification storage.
 */
interface NotificationsRepository {
    fun put(notification: VisibleNotification)
    val observable: Observable<List<VisibleNotification>>
    fun markAllAsRead(): Completable
    fun clear(): Completable
    fun unreadCount(): Observable<Long>
}
