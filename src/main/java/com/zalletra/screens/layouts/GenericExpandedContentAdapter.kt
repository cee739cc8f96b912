/*
 * Binds Content items to GenericListItem views. Each row gets a title (only when showTitles is
 * set), a description whose links go to the item's onTextLinkClicked, a url, images and a booking
 * control. The view's tag holds the id of the item it last showed, so binding the same item into
 * the same view again does nothing.
 */
package com.zalletra.screens.layouts

import android.content.Context
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import com.renleren.common.extensions.setGone
import com.renleren.common.utils.CFArrayAdapter2
import com.renleren.common.utils.Log
import com.zalletra.R
import com.zalletra.common.keys.StatisticConstants
import com.zalletra.content.Content
import com.zalletra.screens.GenericListItem

class GenericExpandedContentAdapter<T: Content<*>>(context: Context, contents:List<T>, private val showTitles: Boolean) : CFArrayAdapter2<T, GenericListItem>(context, contents) {

    /**
     * When true, each full bind of a requestable item reports an opened request screen.
     */
    var sendAnalytics = false

    override fun instantiateView(parent: ViewGroup): GenericListItem {
        return GenericListItem(context)
    }

    override fun setupView(view: GenericListItem, item: T) {
        // Skip views that are already showing this item
        if (view.tag == item.id) return

        view.setTitle(if (showTitles) item.name else null)
        // Each clicked link string is parsed into a Uri before it reaches the item.
        view.setText(item.description, { url -> item.onTextLinkClicked(Uri.parse(url) ) })
        view.setUrl(item.url)
        view.setImages(item.imageUrlsSync)
        item.asRequestable?.let { view.setBookable(it, item.fullAnalyticsLabel) } ?: view.findViewById<View>(R.id.book_btn).setGone(true)

        Log.d(item.toString())

        // Skipped rebinds return before this line, so a view reports a given item once until it
        // shows another one.
        if (sendAnalytics && item.isRequestable) StatisticConstants.RequestsMarketplace.openScreenWithRequest(item.fullAnalyticsLabel)

        // Remember which item this view shows
        view.tag = item.id

    }
}
