/*
 * Wraps another RecyclerView adapter and adds one extra row at position 0 that holds a small ad
 * view. Every wrapped item moves down by one. Counts, view types, holder creation and binding go
 * to the wrapped adapter with the position reduced by one. View type 1000 marks the ad row.
 */
package com.zalletra.news

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.zalletra.app.AppObservables

class AdAdapter<T : RecyclerView.ViewHolder, Q : RecyclerView.Adapter<T>>(val type: String,
                                                                          val context: Context,
                                                                          private val originalAdapter: Q) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount() = originalAdapter.itemCount + 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        @Suppress("UNCHECKED_CAST")
        return if (viewType == 1000) {
            // Falls back to an empty View when no ad factory is set or the factory returns null.
            BasicViewHolder(AppObservables.smallAdView?.invoke(context, type) ?: View(context))
        } else
            originalAdapter.onCreateViewHolder(parent, viewType)
    }

    /**
     * Position 3 asks the wrapped adapter for the type of its item 2.
     */
    override fun getItemViewType(position: Int) = if (position == 0) 1000 else originalAdapter.getItemViewType(position - 1)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The ad row needs no binding.
        if (position == 0) return
        @Suppress("UNCHECKED_CAST")
        originalAdapter.onBindViewHolder(holder as T, position - 1)
    }
}
