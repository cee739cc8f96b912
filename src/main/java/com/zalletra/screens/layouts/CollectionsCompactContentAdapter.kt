/*
 * Shows content items as CollectionsCompactListItem rows. Each item's original is read as a Route,
 * which fills the title, point count, time, photo and booking state. A tap opens
 * ContentDetailActivity for that item.
 */
package com.zalletra.screens.layouts

import android.content.Context
import android.view.ViewGroup
import com.renleren.common.utils.CFArrayAdapter2
import com.zalletra.collections.CollectionsCompactListItem
import com.zalletra.content.Content
import com.zalletra.content.ContentDetailActivity
import com.zalletra.content.PlaceIntentBuilder
import pt.beware.RouteCore.Route

class CollectionsCompactContentAdapter<T: Content<*>>(context: Context, contents: List<T>) : CFArrayAdapter2<T, CollectionsCompactListItem>(context, contents) {
    override fun instantiateView(parent: ViewGroup): CollectionsCompactListItem {
        return CollectionsCompactListItem(context)
    }

    override fun setupView(view: CollectionsCompactListItem, item: T, position: Int) {
        // Every item's original must be a Route, or this cast throws while binding.
        val route = item.original as Route
        view.setTitle(route)
        view.setPointCount(route)
        // The position is passed along with the route, so the time text may depend on the row.
        view.setTime(route, position)
        view.setPhoto(route)
        view.setBookable(route)
        // Setting the listener on each bind replaces the old one, so a recycled view opens the
        // item it now shows.
        view.setOnClickListener {
            context.startActivity(PlaceIntentBuilder(context, ContentDetailActivity::class.java).content(item).build())
        }
    }

}
