package com.zalletra.guestassistant.chat

import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id
import org.threeten.bp.OffsetDateTime

/**
 * An id of 0 lets ObjectBox assign a new id on put; createdOn defaults to creation time.
 */
@Entity
data class ChatMessage(
        @Id
        var id: Long = 0,
        val serverId: Long? = null,
        val message: String,
        val isFromUser: Boolean = true,
        val createdOn: OffsetDateTime = OffsetDateTime.now(),
        val isRead: Boolean = false,
        val didNotifyAsRead: Boolean = false,
        /** If this message is originating from the user only or has been sent to the GuestApi backend */
        val isLocalOnly: Boolean = false
)
