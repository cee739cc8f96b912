/*
 * Binds any Content item to a GenericCompactListItem with its name, images and booking control,
 * and a tap opens ContentDetailActivity for the item. The setupView overload used here takes no
 * position, so the rows do not depend on their index.
 */
package com.zalletra.screens.layouts

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.renleren.common.extensions.setGone
import com.renleren.common.utils.CFArrayAdapter2
import com.zalletra.R
import com.zalletra.content.Content
import com.zalletra.content.ContentDetailActivity
import com.zalletra.content.PlaceIntentBuilder
import com.zalletra.screens.GenericCompactListItem

class GenericCompactContentAdapter<T: Content<*>>(context: Context, contents: List<T>) : CFArrayAdapter2<T, GenericCompactListItem>(context, contents) {

    override fun instantiateView(parent: ViewGroup): GenericCompactListItem {
        return GenericCompactListItem(context)
    }

    override fun setupView(view: GenericCompactListItem, item: T) {
        view.setTitle(item.name)
        view.setImages(item.imageUrlsSync)
        // Only requestable items get a booking control. Others hide the one a recycled view shows.
        item.asRequestable?.let { view.setBookable(it) } ?: view.findViewById<View>(R.id.book_btn).setGone(true)
        // The listener is replaced on each bind, so a recycled view always opens its current item.
        view.setOnClickListener { context.startActivity(PlaceIntentBuilder(context, ContentDetailActivity::class.java).content(item).build()) }
    }

}
