package com.zalletra.guestassistant.requests

import com.zalletra.guestassistant.chat.ChatVM
import org.threeten.bp.OffsetDateTime

/**
 * id also goes to the ChatVM constructor.
 */
data class RequestMessage(
        override val id: Long,
        val data: Map<String, String?>?,
        val createdOn: OffsetDateTime,
        val cancelable: Boolean,
        val keysToIgnore: List<String>,
        val contentName: String?
) : ChatVM(id)
