/*
 * Supplies the adapters LayoutManager asks for. Expanded layouts always use
 * GenericExpandedContentAdapter. Compact layouts choose an adapter by contentType, and events are
 * sorted by start date first. Each adapter is wrapped in AdapterConverter so it can be returned as
 * a RecyclerView.Adapter<BasicViewHolder>.
 */
package com.zalletra.screens.layouts

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zalletra.content.Content
import com.zalletra.places.NewPlacesContentAdapter
import com.zalletra.screens.GenericContentFragment
import com.zalletra.screens.model.AppView

class ContentLayoutManager<T : Content<*>>(root: ViewGroup, appView: AppView, fragment: GenericContentFragment) : LayoutManager<T>(root, appView, fragment) {
    /**
     * Only the expanded adapter uses showTitles; the compact adapters ignore it.
     */
    override fun getExpandedAdapter(contents: List<T>, showTitles: Boolean): RecyclerView.Adapter<BasicViewHolder> =
        AdapterConverter(GenericExpandedContentAdapter(context, contents, showTitles))

    @Suppress("UNCHECKED_CAST")
    override fun getCompactAdapter(contents: List<T>, showTitles: Boolean): RecyclerView.Adapter<BasicViewHolder> = when (contentType) {
        LayoutManager.ContentType.IsPlaces -> AdapterConverter(NewPlacesContentAdapter(context, contents))
        // For IsEvents the contents must be EventContent items, since sortByDate reads each one's
        // start date.
        LayoutManager.ContentType.IsEvents -> AdapterConverter(EventsCompactContentAdapter(context, (contents as List<Content.EventContent>).sortByDate()))
        LayoutManager.ContentType.IsCollections -> AdapterConverter(CollectionsCompactContentAdapter(context, contents))
        else -> AdapterConverter(GenericCompactContentAdapter(context, contents))
    }

    // Events with a start date come first, in ascending order
    private fun List<Content.EventContent>.sortByDate(): List<Content.EventContent> = sortedWith(Comparator { first, second ->
        val a = first.original.startDate
        val b = second.original.startDate
        // Two missing dates compare equal, and sortedWith is stable, so undated events keep their
        // order. For example, [none, June, March] becomes [March, June, none].
        if (a != null && b != null) a.compareTo(b) else if (a != null) -1 else if (b != null) 1 else 0
    })

}
