package com.zalletra.places

import android.content.Context
import android.view.ViewGroup
import com.zalletra.R
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import pt.beware.RouteCore.Point

/**
 * Shows points in collection_place_cell rows and binds each row through the cell's setup. It
 * passes false for the initial location, so distances appear only after a later location update or
 * explicit stamping.
 */
class CollectionPlacesAdapter<T : Point>(context: Context, objects: List<T>) :
        BasePoiAdapter<T, CollectionPlaceView<T>>(context, objects, false) {

    companion object {
        /**
         * This is exposed to Java as a static field. The cached pool creates threads on demand and
         * reuses idle ones.
         */
        @JvmField
        val EXECUTOR: Executor = Executors.newCachedThreadPool()
    }

    override fun instantiateView(parent: ViewGroup): CollectionPlaceView<T> {
        // The layout root must be a CollectionPlaceView. Otherwise this cast throws
        // ClassCastException.
        return inflater.inflate(R.layout.collection_place_cell, parent, false) as CollectionPlaceView<T>
    }

    override fun setupView(view: CollectionPlaceView<T>, item: T) {
        view.setup(item)
    }
}
