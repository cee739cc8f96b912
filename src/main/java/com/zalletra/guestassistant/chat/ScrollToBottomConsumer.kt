/*
 * Consumer that ignores the Int it receives and asks the fragment's recyclerView to scroll
 * smoothly to its bottom.
 */
package com.zalletra.guestassistant.chat

import io.reactivex.functions.Consumer

internal class ScrollToBottomConsumer(private val fragment: ChatFragment) : Consumer<Int> {
    @Throws(Exception::class)
    override fun accept(integer: Int?) {
        fragment.recyclerView.smoothScrollToBottom()
    }
}
