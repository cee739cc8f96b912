/*
 * SimpleAdapter backed by a replaceable list. updateList diffs the old list against the new one,
 * swaps the list in, then dispatches the changes. setItems alone notifies nothing.
 */
package com.renleren.common.utils

import android.content.Context

class SimplerAdapter<T : Any>(
        context: Context,
        private var list: List<T>,
        getId: ((T) -> Long),
) : SimpleAdapter<T>(context, getId) {
    override val items: List<T> get() = list

    fun setItems(items: List<T>) {
        this.list = items
    }

    fun updateList(list: List<T>) {
        val result = calculateDiff(items, list, getId)
        setItems(list)
        result.dispatchUpdatesTo(this)
    }

    override fun models(block: ViewHolderRegistration<T>.() -> Unit): SimplerAdapter<T> = (super.models(block) as SimplerAdapter<T>)
}
