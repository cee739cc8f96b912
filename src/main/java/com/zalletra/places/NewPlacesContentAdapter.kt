package com.zalletra.places

import android.content.Context
import android.view.ViewGroup
import com.zalletra.content.Content
import pt.beware.RouteCore.Point

/**
 * Grid of the place contents of a places view, ordered by distance from the current location.
 * Every content must wrap a Point (PlaceContent).
 */
@Suppress("UNCHECKED_CAST")
class NewPlacesContentAdapter(context: Context, contents: List<Content<*>>) :
        BasePointContentAdapter<Point, Content<Point>, PoiCell<Point>>(context, contents as List<Content<Point>>, true) {

    override fun instantiateView(parent: ViewGroup): PoiCell<Point> = PlaceGridCell(context)

    override fun setupView(view: PoiCell<Point>, item: Content<Point>, position: Int) = view.bind(item.original, position, count)
}
