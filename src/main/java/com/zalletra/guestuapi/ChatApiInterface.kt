package com.zalletra.guestuapi

import io.reactivex.Completable
import io.reactivex.Single
import io.swagger.client.model.ChatMessageDTO
import io.swagger.client.model.ChatMessageFullDTO
import org.threeten.bp.OffsetDateTime

/**
 * Every call is scoped by entityId; all except getStatus are also scoped by userId.
 */
interface ChatApiInterface {

    /**
     * Get Status
     *
     * Returns information regarding the availability of chat services.
     */
    fun getStatus(entityId: Long): Single<ChatStatus>

    /**
     * Get conversation messages
     *
     * @param page Page (optional)
     */
    fun getConversationMessages(entityId: Long, userId: Long, page: Int? = null): Single<PagedResults<ChatMessageDTO>>

    /**
     * Takes no page and returns a plain List rather than PagedResults.
     */
    fun getAllConversationMessages(entityId: Long, userId: Long): Single<List<ChatMessageDTO>>

    /**
     * Send a new message
     */
    fun sendNewMessage(entityId: Long, userId: Long, message: String, latitude: Double, longitude: Double): Single<ChatMessageFullDTO>

    /**
     * Set the conversation messages before the given date as read
     */
    fun setConversationAsRead(entityId: Long, userId: Long, beforeDateTime: OffsetDateTime): Completable
}
