package com.zalletra.guestassistant.chat

import androidx.recyclerview.widget.RecyclerView

/**
 * Scroll to bottom (helper to make coding at call site nicer).
 * Smooth scroll version
 */
internal fun RecyclerView.smoothScrollToBottom() = adapter?.let { adapter ->
    adapter.itemCount.takeIf { it > 0 }?.let { this.smoothScrollToPosition(it - 1) }
}

/**
 * Scroll to bottom (helper to make coding at call site nicer).
 */
internal fun RecyclerView.scrollToBottom() = adapter?.let { adapter ->
    adapter.itemCount.takeIf { it > 0 }?.let { this.scrollToPosition(it - 1) }
}
