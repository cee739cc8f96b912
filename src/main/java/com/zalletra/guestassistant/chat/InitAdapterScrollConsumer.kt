package com.zalletra.guestassistant.chat

import io.reactivex.functions.Consumer

// Scrolls to the first unread message, or smoothly to the bottom when all messages are read.
private class InitAdapterScrollConsumer(private val fragment: ChatFragment) : Consumer<List<ChatMessage>> {
    override fun accept(msgs: List<ChatMessage>) {
        var readMsgs = msgs.indexOfFirst { it.isRead.not() }.let { if (it >= 0) it else null }
        if (readMsgs != null) {
            fragment.recyclerView.scrollToPosition(readMsgs)
        } else {
            fragment.recyclerView.smoothScrollToBottom()
        }
    }
}
