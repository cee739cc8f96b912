package com.zalletra.places

import android.content.Context
import android.view.ViewGroup
import pt.beware.RouteCore.Point

/**
 * Grid of points (e.g. nearby points) ordered by distance from the current location.
 */
class PlacesAdapter<T : Point>(context: Context, objects: List<T>) :
        BasePoiAdapter<T, PoiCell<in T>>(context, objects, true) {

    override fun instantiateView(parent: ViewGroup): PoiCell<in T> = PlaceGridCell<T>(context)

    override fun setupView(view: PoiCell<in T>, item: T, position: Int) = view.bind(item, position, count)
}
