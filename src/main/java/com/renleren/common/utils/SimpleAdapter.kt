/*
 * Base RecyclerView adapter whose subclasses supply the items list, while view types and holders
 * come from a ViewHolderRegistration filled through models. Every callback reads items[position],
 * so the list must match what the adapter last reported. An optional getId turns on stable ids and
 * supplies them.
 */
package com.renleren.common.utils

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

abstract class SimpleAdapter<M : Any> constructor(
        context: Context, //todo allow providing your own ViewBinder, in case the default constructor method is not good for you
        protected val getId: ((M) -> Long)? = null,
) :
        RecyclerView.Adapter<BindableViewHolder<M>>() {

    private val layoutInflater = LayoutInflater.from(context)

    init {
        // Stable ids are on only when getId is given; otherwise getItemId returns -1.
        setHasStableIds(getId != null)
    }

    private val registrations = ViewHolderRegistration<M>()

    abstract val items: List<M>

    override fun onBindViewHolder(holder: BindableViewHolder<M>, position: Int) {
        holder.bind(items[position])
    }

    override fun onViewRecycled(holder: BindableViewHolder<M>) {
        holder.recycle()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindableViewHolder<M> {
        return registrations.onCreateViewHolder(parent, viewType, layoutInflater)
    }

    override fun getItemId(position: Int): Long = getId?.invoke(items[position]) ?: -1

    override fun getItemViewType(position: Int): Int =
            registrations.getItemViewType(items[position])


    override fun getItemCount(): Int = items.size

    /**
     * Runs the block against this adapter's registrations and returns the adapter, so the call can
     * be chained after construction.
     */
    open fun models(block: ViewHolderRegistration<M>.() -> Unit): SimpleAdapter<M> {
        registrations.block()
        return this
    }
}
