/*
 * Gives a base for paged RecyclerView adapters. Items are diffed by the id that getId returns and
 * by equality, and that same id serves as the stable item id. Subclasses describe their view types
 * through a ViewHolderRegistration, which creates the holders and maps each item to its view type.
 * Binding passes each item to its holder.
 */
package com.zalletra.guestassistant.chat

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import com.renleren.common.utils.BindableViewHolder
import com.renleren.common.utils.ViewHolderRegistration

abstract class SimplePagedAdapter<VM : Any>(context: Context, protected val getId: (VM) -> Long) :
        PagedListAdapter<VM, BindableViewHolder<VM>>(object : DiffUtil.ItemCallback<VM>() {
            /**
             * Same id means the same item, for example a moved row. Equal contents then mean no
             * rebind is needed.
             */
            override fun areItemsTheSame(oldItem: VM, newItem: VM) = getId(oldItem) == getId(newItem)
            override fun areContentsTheSame(oldItem: VM, newItem: VM) = oldItem == newItem
        }) {

    private val layoutInflater = LayoutInflater.from(context)
    private val registrations = ViewHolderRegistration<VM>()

    init {
        // Stable ids are turned on, so getItemId must return the same getId value for an item
        // across list updates.
        setHasStableIds(true)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindableViewHolder<VM>
            = registrations.onCreateViewHolder(parent, viewType, layoutInflater)

    override fun onBindViewHolder(holder: BindableViewHolder<VM>, position: Int) {
        // The non-null assertion throws if the list gives no item at this position.
        val item = getItem(position)!!
        holder.bind(item)
    }

    override fun getItemId(position: Int) = getId(getItem(position)!!)

    override fun getItemViewType(position: Int) = registrations.getItemViewType(getItem(position)!!)

    fun register(block: ViewHolderRegistration<VM>.() -> Unit) {
        registrations.block()
    }

    // Does the same as register, under a second name.
    fun models(block: ViewHolderRegistration<VM>.() -> Unit) = register(block)

    // Declared final so that subclasses cannot change what the init block calls.
    final override fun setHasStableIds(hasStableIds: Boolean) {
        super.setHasStableIds(hasStableIds)
    }
}
