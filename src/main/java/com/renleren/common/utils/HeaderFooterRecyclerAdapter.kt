/*
 * Wraps another RecyclerView adapter so that fixed header views appear before its items and footer
 * views appear after them. Headers and footers get negative view types that encode their list
 * index, which lets onCreateViewHolder map a type back to the stored View. All other positions and
 * types are forwarded to the wrapped adapter, with the header count subtracted from the position.
 */
package com.renleren.common.utils

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder

class HeaderFooterRecyclerAdapter<T : ViewHolder>(val adapter: RecyclerView.Adapter<T>) : RecyclerView.Adapter<ViewHolder>() {
    val headerViews = mutableListOf<View>()
    val footerViews = mutableListOf<View>()

    fun addHeaderView(view: View) {
        headerViews += view
    }

    fun addFooterView(view: View) {
        footerViews += view
    }

    override fun getItemViewType(position: Int): Int {
        val viewTypeStart = when {
            // Example: the header at index 2 gives type -12, which onCreateViewHolder maps back to
            // headerViews[2].
            position < headerViews.size -> 10 + position
            position < headerViews.size + adapter.itemCount -> return adapter.getItemViewType(position - headerViews.size)
            else -> 100 + (position - headerViews.size - adapter.itemCount)
        }
        return viewTypeStart * -1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return when (viewType) {
            in -99..-1 -> object : ViewHolder(headerViews[(viewType * -1) - 10]) {}
            in -200..-100 -> object : ViewHolder(footerViews[(viewType * -1) - 100]) {}
            else -> adapter.onCreateViewHolder(parent, viewType)
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Header and footer holders are never bound; their views are displayed exactly as they
        // were added.
        if (position < headerViews.size + adapter.itemCount
            && headerViews.size <= position
        ) adapter.onBindViewHolder(holder as T, position - headerViews.size)
    }

    override fun getItemCount() = headerViews.size + adapter.itemCount + footerViews.size
}
