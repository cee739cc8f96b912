package com.renleren.common.utils

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** A ViewHolder that shows one [M] at a time. */
abstract class BindableViewHolder<M>(view: View) : RecyclerView.ViewHolder(view) {

    /** Shows [data] in the item view. */
    abstract fun bind(data: M)

    /** Called when the view is recycled: release what bind took. */
    open fun recycle() {}
}
