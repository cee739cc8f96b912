package com.zalletra.screens.layouts

import android.database.DataSetObserver
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.recyclerview.widget.RecyclerView
import com.renleren.common.utils.CFArrayAdapter2
import com.zalletra.content.Content

class AdapterConverter<T, V : View>(val arrayAdapter: CFArrayAdapter2<T, V>) : RecyclerView.Adapter<BasicViewHolder>(), Filterable {
    @Suppress("UNCHECKED_CAST")
    val items: List<Content<*>> get() = arrayAdapter.items as List<Content<*>>

    /**
     * Each position is its own view type, so RecyclerView only reuses a holder at the position it
     * was created for.
     */
    override fun getItemViewType(position: Int): Int = position

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getItemCount(): Int = arrayAdapter.count

    override fun getFilter(): Filter {
        // A new observer is added on every call, and each change in the array adapter refreshes
        // the whole list.
        arrayAdapter.registerDataSetObserver(object : DataSetObserver() {
            override fun onChanged() {
                notifyDataSetChanged()
            }

            override fun onInvalidated() {
                notifyDataSetChanged()
            }
        })
        return arrayAdapter.filter
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BasicViewHolder =
        BasicViewHolder(arrayAdapter.publicInstantiateView(parent))

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: BasicViewHolder, position: Int) {
        // Assumes every item view came from publicInstantiateView, so it is always a V.
        arrayAdapter.publicSetupView(holder.itemView as V, position)
    }
}
