/*
 * Inflates places_grid_item into itself once and keeps its child views, and the adapter calls bind
 * each time it reuses the cell for another point. bind sizes the photo for the cell's position,
 * fills in the text and the booking icon, and sets the tap action. The photo URL is fetched on a
 * background executor, and the result is applied on the UI thread. boundItem records which point
 * the cell shows now, so a URL that arrives for an earlier point is dropped.
 */
package com.zalletra.places

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import bolts.Continuation
import bolts.Task
import com.renleren.common.utils.ImageUtils
import com.renleren.common.utils.UIL
import com.renleren.common.utils.ViewUtils
import com.zalletra.R
import com.zalletra.app.t
import com.zalletra.concierge.utils.Utils
import com.zalletra.content.ContentDetailActivity
import com.zalletra.content.PlaceIntentBuilder
import com.zalletra.requests.BookingUiHelper
import kotlin.math.roundToInt
import pt.beware.RouteCore.Point

/**
 * A card of the places grid: photo, name, distance and booking icon. Cards the grid shows across
 * both columns ([Utils.isBigImageRequired]) get the taller photo. A tap opens the point.
 */
class PlaceGridCell<T : Point>(context: Context) : PoiCell<T>(context) {

    private val imageView: ImageView
    private val titleView: TextView
    private val distanceView: TextView
    private val bookIcon: BookIcon
    /**
     * The point this cell is bound to now; the asynchronous image callback compares itself against
     * it.
     */
    private var boundItem: T? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.places_grid_item, this, true)
        imageView = findViewById(R.id.image_view)
        titleView = findViewById(R.id.title_view)
        distanceView = findViewById(R.id.distance_view)
        bookIcon = findViewById(R.id.bookable)
        titleView.typeface = ResourcesCompat.getFont(context, R.font.opensansregular)
        distanceView.typeface = ResourcesCompat.getFont(context, R.font.opensansregular)
        // No ratings are shown on the cards.
        findViewById<RatingBar>(R.id.rating_places).visibility = View.GONE
        findViewById<TextView>(R.id.rating_view).visibility = View.GONE
    }

    override fun bind(item: T, position: Int, count: Int) {
        val big = Utils.isBigImageRequired(position, count)
        // The photo is 200 or 120 dp tall, in pixels, e.g. 120 dp at a density of 2 is 240 px.
        imageView.layoutParams = imageView.layoutParams.apply { height = ((if (big) 200 else 120) * ImageUtils.density).roundToInt() }

        // A point without a title shows its name.
        titleView.text = item.title ?: item.name
        // When there is no distance text, the "from your location" template is skipped, so no
        // empty distance is put into it.
        val distanceText = BasePoiAdapter.distanceToText(item.lastDistance)
        // Only the first card says "from your location".
        ViewUtils.setVisibleText(distanceView,
                if (distanceText.isNotEmpty() && position == 0) t("from_your_location").replace("%distance%", distanceText) else distanceText)

        BookingUiHelper.initBookingButton(bookIcon, item.requestTypeId)

        // The old photo is cleared first, so a recycled cell does not show the previous point's
        // picture while the new one loads.
        imageView.setImageDrawable(null)
        boundItem = item
        // With onSuccess, the continuation only runs when the URL task succeeds. A failed task
        // leaves the image empty.
        item.getFirstGalleryUrlTask(Task.BACKGROUND_EXECUTOR).onSuccess(Continuation<String, Unit> { task ->
            if (boundItem === item) {
                UIL.displayImage(task.result, imageView)
            }
        }, Task.UI_THREAD_EXECUTOR)

        // The listener is set again on every bind, so it opens the point bound now.
        findViewById<View>(R.id.selectorView).setOnClickListener {
            PlaceIntentBuilder(context, ContentDetailActivity::class.java).point(item).start()
        }
    }
}
