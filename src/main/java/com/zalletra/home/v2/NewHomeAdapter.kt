package com.zalletra.home.v2

import android.app.Activity
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * The vertical list of the new home screen: one row per section, each section type with its own
 * holder (NewHomeMenuViewHolder.createViewForType).
 */
class NewHomeAdapter(private val activity: Activity, private val sections: List<NewHomeMenuSection>) :
        RecyclerView.Adapter<NewHomeMenuViewHolder<*>>() {

    override fun getItemCount(): Int = sections.size

    override fun getItemViewType(position: Int): Int = sections[position].type

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NewHomeMenuViewHolder<*> =
            NewHomeMenuViewHolder.createViewForType(parent, viewType, activity)

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: NewHomeMenuViewHolder<*>, position: Int) {
        // A recycled holder drops the subscriptions of its previous section first.
        holder.unbind()
        (holder as NewHomeMenuViewHolder<NewHomeMenuSection>).bind(sections[position])
    }

    override fun onViewRecycled(holder: NewHomeMenuViewHolder<*>) {
        super.onViewRecycled(holder)
        holder.unbind()
    }
}
