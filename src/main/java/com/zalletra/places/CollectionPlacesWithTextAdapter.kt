package com.zalletra.places

import android.content.Context
import android.view.ViewGroup
import com.zalletra.R
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import pt.beware.RouteCore.Point

/**
 * Works like the collection adapter but inflates the expanded cell layout. Each item is bound
 * through the cell's setup, and it starts with no initial location.
 */
class CollectionPlacesWithTextAdapter<T : Point>(context: Context, objects: List<T>) :
        BasePoiAdapter<T, CollectionPlaceView<T>>(context, objects, false) {

    override fun instantiateView(parent: ViewGroup): CollectionPlaceView<T> {
        // This cast fails at runtime unless the expanded layout's root is a CollectionPlaceView.
        return inflater.inflate(R.layout.collection_place_cell_expanded, parent, false) as CollectionPlaceView<T>
    }

    override fun setupView(view: CollectionPlaceView<T>, item: T) {
        view.setup(item)
    }

    companion object {
        /**
         * This pool is separate from the one in CollectionPlacesAdapter and is visible only within
         * the module.
         */
        internal val EXECUTOR: Executor = Executors.newCachedThreadPool()
    }
}
