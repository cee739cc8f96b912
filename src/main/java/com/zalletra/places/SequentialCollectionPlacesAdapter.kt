/*
 * Binds a list of points to SequentialCollectionPlaceView cells. The base class asks
 * instantiateView for new cells and setupView to bind each item.
 */
package com.zalletra.places

import android.content.Context
import android.view.ViewGroup

import com.zalletra.R

import pt.beware.RouteCore.Point

class SequentialCollectionPlacesAdapter<T : Point>(context: Context, objects: List<T>) :
        BasePoiAdapter<T, SequentialCollectionPlaceView<T>>(context, objects, false) {

    /**
     * The layout's root must be a SequentialCollectionPlaceView for this cast to succeed.
     */
    override fun instantiateView(parent: ViewGroup) =
            inflater.inflate(R.layout.sequential_collection_place_cell, parent, false) as SequentialCollectionPlaceView<T>

    override fun setupView(view: SequentialCollectionPlaceView<T>, item: T) =
            view.setup(item)
}
