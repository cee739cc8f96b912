/*
 * Wraps an ObjectBox Box of VisibleNotification. Writes go straight to the box, while the list and
 * the unread count are live queries that emit again whenever stored notifications change.
 */
package com.zalletra.guestassistant.notifications

import com.jakewharton.rx.replayingShare
import io.objectbox.Box
import io.objectbox.rx.observable
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

/**
 * Notifications shown to the guest, kept in the GuestAssistantBox; the newest come first.
 */
class NotificationsRepositoryImpl(private val box: Box<VisibleNotification>) : NotificationsRepository {

    override fun put(notification: VisibleNotification) {
        box.put(notification)
    }

    /**
     * Sorted by descending id. replayingShare keeps one query subscription for all observers and
     * hands the latest list to late subscribers.
     */
    override val observable: Observable<List<VisibleNotification>> = box.query()
        .orderDesc(VisibleNotification_.id)
        .build()
        .observable()
        .replayingShare()

    override fun markAllAsRead(): Completable = Completable.fromAction {
        // A single transaction, so observers see every unread notification turn read at once.
        box.store.runInTx {
            val unread = box.query().equal(VisibleNotification_.isRead, false).build().find()
            unread.forEach { it.isRead = true }
            box.put(unread)
        }
    }.subscribeOn(Schedulers.io())

    override fun clear(): Completable = Completable.fromAction { box.removeAll() }.subscribeOn(Schedulers.io())

    /**
     * Recounts on every change to the VisibleNotification box. distinctUntilChanged drops repeats,
     * so counts of 3, 3, 2 reach observers as 3, 2.
     */
    override fun unreadCount(): Observable<Long> = box.store
        .observable(box.entityClass)
        .map { box.query().equal(VisibleNotification_.isRead, false).build().count() }
        .distinctUntilChanged()
        .replayingShare()
}
