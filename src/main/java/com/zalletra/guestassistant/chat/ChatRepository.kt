/*
 * Declares the chat data contract: one-shot operations return Completable, while message lists,
 * the paging source, chat status and unread count are exposed as streams.
 */
package com.zalletra.guestassistant.chat

import androidx.paging.DataSource
import com.zalletra.guestassistant.Coord
import com.zalletra.guestuapi.ChatStatus
import io.reactivex.Completable
import io.reactivex.Observable

interface ChatRepository {
    /**
     * Marks all Chat records as "read" */
    fun markAllAsRead(): Completable

    val pagingDataSource: DataSource.Factory<Int, ChatMessage>
    val chatObservable: Observable<List<ChatMessage>>
    val chatStatusObservable: Observable<ChatStatus>

    fun clear(): Completable
    fun addLocalMessageAsUser(message: String): Completable
    fun addLocalMessageAsServer(message: String): Completable
    fun refresh(): Completable
    fun unreadCount(): Observable<Long>
    /**
     * A caller that passes no location sends the coordinate (0.0, 0.0).
     */
    fun sendMessage(message: String, latLng: Coord = Coord(0.0, 0.0)): Completable
    var highPriorityRefresh: Boolean
}
