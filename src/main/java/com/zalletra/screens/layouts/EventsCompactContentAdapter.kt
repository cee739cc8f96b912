/*
 * Binds each EventContent to an EventsCompactListItem through its Event, and the item view's own
 * setOnCLick handles taps. updateObjectLocations calls setDistanceTo on each event. By default it
 * uses the location currently selected in LocationManager. It does not notify the adapter, so new
 * distances only show when rows are bound again through setDistance.
 */
package com.zalletra.screens.layouts

import android.content.Context
import android.location.Location
import android.view.ViewGroup
import com.renleren.common.utils.CFArrayAdapter2
import com.renleren.common.utils.Log
import com.zalletra.common.LocationManager
import com.zalletra.content.Content
import com.zalletra.events.EventsCompactListItem
import pt.beware.RouteCore.Event

class EventsCompactContentAdapter(context: Context, val contents:List<Content.EventContent>) : CFArrayAdapter2<Content.EventContent, EventsCompactListItem>(context, contents) {
    override fun instantiateView(parent: ViewGroup): EventsCompactListItem {
        return EventsCompactListItem(context)
    }

    override fun setupView(view: EventsCompactListItem, item: Content.EventContent, position: Int) {
        val event: Event = item.original
        view.setImage(event)
        view.setName(event)
        view.setBooking(event)
        view.setDistance(event, position)
        view.setDate(event)
        view.setTime(event)
        view.setOnCLick(event, context)
    }

    /**
     * The default is read at each call, so it uses whatever location is selected at that moment.
     */
    fun updateObjectLocations(location: Location? = LocationManager.manager.currentSelectedLocation) {
        // Without a location, the call logs and leaves every event as it was.
        if (location == null) {
            Log.d("PLACES", "updateObjectLocations: No location")
            return
        }
        Log.d("PLACES", "Update object location for " + location.getLatitude() + " lon " + location.getLongitude())
        // Walks the contents list given to the constructor.
        for (it in contents) {
            it.original.setDistanceTo(location)
        }
    }
}
