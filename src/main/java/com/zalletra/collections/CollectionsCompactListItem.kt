/*
 * A list row that inflates its own layout and fills itself from a Route or Requestable through
 * separate setters: title, stop count, execution time, photo and booking button. Child views are
 * looked up lazily, and their first use is in init right after inflation, so the inflation must
 * come before them. Each setter touches only its own views, so callers can use any subset in any
 * order. Click listeners go to an inner selector view instead of the row itself.
 */
package com.zalletra.collections

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

import com.renleren.common.utils.Log
import com.renleren.common.utils.UIL
import com.zalletra.R
import com.zalletra.app.T
import com.zalletra.places.BookIcon
import com.zalletra.requests.BookingUiHelper

import pt.beware.RouteCore.Requestable
import pt.beware.RouteCore.Route

class CollectionsCompactListItem @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    private val imageView: ImageView by lazy { findViewById<ImageView>(R.id.image) }
    private val titleView: TextView by lazy { findViewById<TextView>(R.id.title) }
    private val pointCountView: TextView by lazy { findViewById<TextView>(R.id.point_count) }
    private val timeView: TextView by lazy { findViewById<TextView>(R.id.time) }
    private val bookableView: BookIcon by lazy { findViewById<BookIcon>(R.id.bookable) }
    private val labelPlacesView: TextView by lazy { findViewById<TextView>(R.id.label_places) }

    init {
        // Attaching to this view must happen before the font setup below, because that setup is
        // the first access to the lazy views and would not find them without the inflated layout.
        LayoutInflater.from(context).inflate(R.layout.new_collections_list_item, this, true)

        titleView.typeface = ResourcesCompat.getFont(titleView.context, R.font.opensansregular)
        pointCountView.typeface = ResourcesCompat.getFont(pointCountView.context, R.font.opensansregular)
        timeView.typeface = ResourcesCompat.getFont(timeView.context, R.font.opensansregular)
        labelPlacesView.typeface = ResourcesCompat.getFont(labelPlacesView.context, R.font.opensansregular)
    }

    fun setTitle(route: Route) {
        titleView.text = route.name
    }

    fun setPointCount(route: Route) {
        pointCountView.text = route.getStopCount().toString()
        // The label is filled together with the count so the number and its caption always change
        // together; capitalize upper-cases only the first character of the translated text.
        labelPlacesView.text = T("Label_wdaa_contents_numberplaces").toString().capitalize()
    }

    /**
     * "00:00" means no time and hides the view; otherwise the first row adds a label prefix, so
     * "01:30" at position 0 shows the estimated_time text then ": 01:30", while other rows show
     * just "01:30".
     */
    fun setTime(route: Route, position: Int) {
        if ("00:00" == route.getExecTime()) {
            timeView.visibility = View.GONE
        } else {
            timeView.visibility = View.VISIBLE
            timeView.text = if (position == 0) T("estimated_time").toString() + ": " + route.getExecTime() else route.getExecTime()
        }
    }

    fun setPhoto(route: Route) {
        Log.v(TAG, "->" + route.firstGalleryUrl)
        UIL.displayImage(route.firstGalleryUrl, imageView)
    }

    fun setBookable(requestable: Requestable) {
        BookingUiHelper.initBookingButton(bookableView, requestable)
    }

    // Clicks are handled by the inner selector view rather than the whole item
    override fun setOnClickListener(l: OnClickListener?) {
        // The selector view is looked up on every call rather than cached like the other children.
        findViewById<View>(R.id.selectorView).setOnClickListener(l)
    }

    companion object {
        private val TAG = CollectionsCompactListItem::class.java.simpleName
    }
}
