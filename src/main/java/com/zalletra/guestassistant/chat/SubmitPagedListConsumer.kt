/*
 * Consumer that hands each received value to the paged chat adapter as its list.
 */
package com.zalletra.guestassistant.chat

import androidx.paging.PagedList

import io.reactivex.functions.Consumer

internal class SubmitPagedListConsumer(private val pagedChatAdapter: PagedChatAdapter) : Consumer<Any> {
    @Throws(Exception::class)
    @Suppress("UNCHECKED_CAST")
    override fun accept(pagedList: Any?) {
        // A null value is passed on as null. Any non-null value that is not a PagedList throws
        // ClassCastException, and the ChatVM element type is not checked.
        pagedChatAdapter.submitList(pagedList as PagedList<ChatVM>?)
    }
}
