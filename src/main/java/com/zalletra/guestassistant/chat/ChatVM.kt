/*
 * Models rows in the chat list: text rows hold section titles and messages, while status rows use
 * fixed ids near Long.MAX_VALUE.
 */
package com.zalletra.guestassistant.chat

import org.threeten.bp.OffsetDateTime

open class ChatVM(open val id: Long) {
    abstract class TextRow(id: Long, open val text: CharSequence) : ChatVM(id) {
        override fun toString() = "${javaClass.simpleName}[$id:$text]"
    }

    /** A section title text row */
    data class Section(override val id: Long, val title: String) : TextRow(id, title)

    abstract class Message(
            id: Long,
            text: CharSequence,
            open val time: OffsetDateTime,
            open val isPending: Boolean = false
    ) : TextRow(id, text)

    /**
     * A missing date falls back to OffsetDateTime.MIN for time, while date itself stays null.
     */
    data class RemoteMessage(
            override val id: Long,
            override val text: CharSequence,
            val date: OffsetDateTime?
    ) : Message(id = id, text = text, time = date ?: OffsetDateTime.MIN)

    data class UserMessage(
            override val id: Long,
            override val text: CharSequence,
            val date: OffsetDateTime?,
            override val isPending: Boolean
            ) : Message(id, text, date ?: OffsetDateTime.MIN, isPending = isPending)

    /**
     * Status ids count down from Long.MAX_VALUE, so Offline, UserNotRegistered, StatusOffline and
     * Registering each get a distinct id; every StatusOffline instance shares the same one.
     */
    object Offline : ChatVM(Long.MAX_VALUE)
    object UserNotRegistered : ChatVM(Long.MAX_VALUE - 1)
    class StatusOffline(val text: String) : ChatVM(Long.MAX_VALUE - 2)
    object Registering : ChatVM(Long.MAX_VALUE - 3)
}
