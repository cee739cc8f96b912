/*
 * Lets a RecyclerView show a CFArrayAdapter2. The item count comes from the array adapter's count,
 * holders are built from publicInstantiateView, and binding goes to publicSetupView with the
 * holder's view. getFilter returns the array adapter's filter. On its first call it also registers
 * one observer that turns any change or invalidation into a full notifyDataSetChanged. Before that
 * call, this class forwards no changes from the array adapter.
 */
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
     * Each position is its own view type, so RecyclerView only reuses a holder at the very
     * position it was built for.
     */
    override fun getItemViewType(position: Int): Int = position

    /**
     * Ids follow the position, not the content, so an item that moves gets a new id.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getItemCount(): Int = arrayAdapter.count

    private var dataSetObserver: DataSetObserver? = null

    override fun getFilter(): Filter {
        // An observer is added on the first call, and each change in the array adapter refreshes
        // the whole list.
        if (dataSetObserver == null) {
            dataSetObserver = object : DataSetObserver() {
                override fun onChanged() {
                    notifyDataSetChanged()
                }

                override fun onInvalidated() {
                    notifyDataSetChanged()
                }
            }.also { arrayAdapter.registerDataSetObserver(it) }
        }
        return arrayAdapter.filter
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BasicViewHolder =
        BasicViewHolder(arrayAdapter.publicInstantiateView(parent))

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: BasicViewHolder, position: Int) {
        // The unchecked cast holds because every holder's view comes from publicInstantiateView in
        // onCreateViewHolder.
        arrayAdapter.publicSetupView(holder.itemView as V, position)
    }
}
