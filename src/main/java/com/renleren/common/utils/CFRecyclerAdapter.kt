package com.renleren.common.utils

import android.view.ViewGroup
import io.reactivex.Observable

/**
 * Adapter for items that supply their own identity and type: getItemId() becomes the stable ID
 * used for diffing, getItemViewType() picks each row's type, and viewHolderCreator makes a holder
 * for that type.
 */
open class CFRecyclerAdapter<T : CFRecyclerViewModel>(observable: Observable<List<T>>,
                                                      val viewHolderCreator: (ViewGroup, viewType: Int) -> CFRecyclerViewHolder<T>) :
        CFRecyclerAdapterBase<T, CFRecyclerViewHolder<T>>(observable, { it.getItemId() }) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CFRecyclerViewHolder<T> {
        return viewHolderCreator(parent, viewType)
    }

    override fun getItemViewType(position: Int): Int {
        return getItem(position).getItemViewType()
    }
}
