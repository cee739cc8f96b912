/*
 * Chat availability flags and a message string, returned by ChatApiInterface.getStatus.
 */
package com.zalletra.guestuapi

data class ChatStatus(
        val isOnline: Boolean,
        val canSendMessages: Boolean,
        val userMessage: String
)
