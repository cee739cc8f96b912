/*
 * Models one chat message read by Gson, which fills messageType from the "messagingType" key.
 * Transient fields and lazy delegates stay out of Gson's serialization. dateOfMessage picks a time
 * once and formattedDate builds on it, and the companion builds local messages stamped with the
 * current time.
 */
package com.zalletra.concierge.pojos

import com.google.gson.annotations.SerializedName
import com.zalletra.util.TimeUtils
import java.util.Date

data class Message(
        val id: Long = 0,
        val message: String = "",
        val messageState: Int = 0,
        val messageUserId: Int = 0,
        val messageUserName: String? = null,
        @SerializedName("messagingType")
        var messageType: Int = 0,
        val messagingUserState: Int = 0,
        val deviceIdentifier: String? = null,
        val entityId: Int = 0,
        val isFromUser: Boolean = false,
        @Transient
        private var date: Date? = null,
        @Transient
        val isPending: Boolean = false,
        var hasClarice: Boolean = false,
        private var messageDate: String? = null
) {

    /**
     * Mutates this instance, not a copy, and returns it for chaining; hasClarice takes part in
     * equals and hashCode.
     */
    fun hasClarice(hasClarice: Boolean): Message {
        this.hasClarice = hasClarice
        return this
    }

    // Falls back to the server date string, then to the current time
    @delegate:Transient
    val dateOfMessage: Date by lazy {
        // Computed once on first read; later reads return the same Date, even when it came from
        // the current-time fallback.
        date
                ?: messageDate?.let { TimeUtils.parseISO8601(it) }
                ?: Date()
    }

    /**
     * Returns the raw server string, captured on first read.
     */
    @delegate:Transient
    val serverDate: String? by lazy { messageDate }

    @delegate:Transient
    val formattedDate: String by lazy { TimeUtils.getFormattedDateTime(dateOfMessage.time, true) }

    companion object {
        /**
         * Pending and from the user, keeping the server user id, while the type stays 0.
         */
        fun buildPendingMessageFromUser(message: String, entityId: Int, userServerId: Int): Message {
            return Message(
                    message = message,
                    entityId = entityId,
                    messageUserId = userServerId,
                    isFromUser = true,
                    messageDate = TimeUtils.df.format(Date()),
                    isPending = true)
        }

        /**
         * Not pending, with no user id and type -1; the server variant below differs only in
         * isFromUser.
         */
        fun buildFakeMessageFromUser(message: String, entityId: Int): Message {
            return Message(
                    message = message,
                    entityId = entityId,
                    isFromUser = true,
                    messageDate = TimeUtils.df.format(Date()),
                    isPending = false,
                    messageType = -1)
        }

        fun buildFakeMessageFromServer(message: String, entityId: Int): Message {
            return Message(
                    message = message,
                    entityId = entityId,
                    isFromUser = false,
                    messageDate = TimeUtils.df.format(Date()),
                    isPending = false,
                    messageType = -1)
        }
    }
}
