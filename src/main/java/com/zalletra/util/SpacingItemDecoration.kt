package com.zalletra.util

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Puts [horizontalSpacing] px between items side by side and [verticalSpacing] px between rows;
 * nothing before the first item.
 */
class SpacingItemDecoration(private val horizontalSpacing: Int, private val verticalSpacing: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position <= 0) return
        val orientation = (parent.layoutManager as? androidx.recyclerview.widget.LinearLayoutManager)?.orientation ?: RecyclerView.HORIZONTAL
        if (orientation == RecyclerView.HORIZONTAL) outRect.left = horizontalSpacing else outRect.top = verticalSpacing
    }
}
