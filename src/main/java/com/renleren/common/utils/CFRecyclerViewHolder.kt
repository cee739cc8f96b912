/*
 * Base holder that shows one data item when the adapter calls bind.
 */
package com.renleren.common.utils

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class CFRecyclerViewHolder<in D>(view: View) : RecyclerView.ViewHolder(view) {
    abstract fun bind(data: D)
}
