/*
 * A list cell that shows one point: a title with a category icon, the distance, ratings, a top
 * badge, a booking button, a gallery image and, for route points, a numbered circle joined to its
 * neighbours by lines. Inflation calls onFinishInflate, which runs init to style the child views.
 * The adapter then calls setup on each bind. Distance is refreshed on every call, while the rest
 * is rebound only when the point changes. Image and rating lookups run on
 * CollectionPlacesAdapter.EXECUTOR and apply their results on the UI thread.
 */
package com.zalletra.places

import android.content.Context
import android.graphics.drawable.shapes.OvalShape
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.LayoutRes
import androidx.core.content.res.ResourcesCompat

import bolts.Task

import com.renleren.common.shapes.ShapeUtils
import com.renleren.common.utils.ImageUtils
import com.renleren.common.utils.UIL
import com.zalletra.MySightPOI
import com.zalletra.R
import com.zalletra.app.BaseApp
import com.zalletra.content.ContentDetailActivity
import com.zalletra.content.PlaceIntentBuilder
import com.zalletra.guest.GuestHelper
import com.zalletra.requests.BookingUiHelper
import com.zalletra.ui.ShadeHelpers
import com.zalletra.util.RatingHelper
import com.zalletra.util.displayLeftCompoundDrawable

import kotlin.math.roundToInt

import pt.beware.RouteCore.Point
import pt.beware.RouteCore.Requestable
import pt.beware.RouteCore.RoutePoint

class SequentialCollectionPlaceView<T : Point> @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr), View.OnClickListener {
    /**
     * Holds the point from the last setup call. It is null until that first call, and onClick
     * checks for this.
     */
    internal var point: T? = null
    private var ratingHelper: RatingHelper? = null

    /**
     * Each view is found by id on first access, so these can only be read once the layout has been
     * inflated.
     */
    val imageView by lazy { findViewById<ImageView>(R.id.image) }
    val shadowView by lazy { findViewById<View>(R.id.shadow) }
    val titleView by lazy { findViewById<TextView>(R.id.title) }
    val distanceView by lazy { findViewById<TextView>(R.id.distance_view) }
    val bookableView by lazy { findViewById<BookIcon>(R.id.bookable) }
    val selectorView by lazy { findViewById<View>(R.id.selectorView) }
    val topView by lazy { findViewById<View>(R.id.top) }
    val lineTop by lazy { findViewById<View>(R.id.line_top) }
    val lineBottom by lazy { findViewById<View>(R.id.line_bottom) }
    val pointNumber by lazy { findViewById<TextView>(R.id.point_number) }

    override fun onFinishInflate() {
        super.onFinishInflate()

        init()
    }

    fun init() {
        // In the layout editor, fixed colours replace the theme, because BaseApp is only available
        // at run time.
        shadowView.background = if (isInEditMode) null else ShadeHelpers.getTopBottomShadow()

        val textColor = (if (isInEditMode) -0x10000 else BaseApp.theme().colorOverImage())
        distanceView.setTextColor(textColor)
        titleView.setTextColor(textColor)

        // ratingHelper stays null in edit mode, and setRatings dereferences it with !!, so setup
        // needs the non-editor path.
        if (!isInEditMode) ratingHelper = RatingHelper(this)

        titleView.typeface = ResourcesCompat.getFont(titleView.context, R.font.opensanssemibold)
        pointNumber.typeface = ResourcesCompat.getFont(pointNumber.context, R.font.opensanssemibold)

        // Only taps on the selector view reach onClick, not taps on the whole cell.
        selectorView.setOnClickListener(this)

        val lineColor = if (isInEditMode) -0x10000 else BaseApp.theme().colorOverWhite()
        val pointNumberColor = if (isInEditMode) -0x1 else BaseApp.theme().colorOverColorOverWhite()

        // The circle takes the line colour, so the number badge and the two connector lines read
        // as one continuous track.
        val circle = ShapeUtils.shapeDrawable(OvalShape(), lineColor)
        pointNumber.background = circle
        lineTop.setBackgroundColor(lineColor)
        lineBottom.setBackgroundColor(lineColor)
        pointNumber.setTextColor(pointNumberColor)
    }

    fun setup(point: T) {
        // Uses equals of T, so a recycled cell bound again to an equal point keeps its image,
        // title and ratings.
        val alreadySetup = point == this.point

        // The distance is refreshed every time; the rest only when the point changes
        distanceView.text = BasePoiAdapter.distanceToText(point.lastDistance)

        if (alreadySetup) return
        this.point = point

        setIcon(point)

        titleView.text = point.name
        setRatings(point)

        topView.visibility = if (point.isTop) View.VISIBLE else View.GONE

        // Every T bound here must also implement Requestable, or the cast throws
        // ClassCastException.
        BookingUiHelper.initBookingButton(bookableView, point as Requestable)

        if (point is RoutePoint) {
            // stopNumber is zero-based. Stop 0 shows "1" with only the bottom line, and the last
            // stop shows only the top line. A single-stop route matches num == 1 first, so it
            // shows only the bottom line.
            val num = point.stopNumber.plus(1)
            pointNumber.text = String.format("%s", num)
            pointNumber.visibility = View.VISIBLE

            if (num == 1) {
                lineTop.setVisibility(View.GONE)
                lineBottom.setVisibility(View.VISIBLE)
            } else if (point.isLast) {
                lineTop.setVisibility(View.VISIBLE)
                lineBottom.setVisibility(View.GONE)
            } else {
                lineTop.setVisibility(View.VISIBLE)
                lineBottom.setVisibility(View.VISIBLE)
            }
        }

        // The task can finish after the cell has been rebound, so a result for a different point
        // is dropped. A null URL clears the image so that no old picture lingers.
        point.getFirstGalleryUrlTask(CollectionPlacesAdapter.EXECUTOR).onSuccess({
            val url = it.result
            if (point != this.point) return@onSuccess
            if (url != null) {
                UIL.displayImage(url, imageView)
            } else {
                imageView.setImageDrawable(null)
            }
        }, Task.UI_THREAD_EXECUTOR)
    }

    fun setRatings(point: T) {
        // When place ratings are hidden, passing null clears them. Otherwise they load in the
        // background and are applied on the UI thread.
        if (!GuestHelper.get().showPlaceRatings()) ratingHelper!!.setRatings(null)
        else {
            val ratingsTask = point.getRatingsTask(CollectionPlacesAdapter.EXECUTOR)
                    .onSuccess({
                        ratingHelper!!.setRatings(it.result)
                    }, Task.UI_THREAD_EXECUTOR)
        }
    }

    fun setIcon(point: T) {
        val iconFileNameWithExtension = MySightPOI.iconForPoint(point)

        // Converts dp to pixels. At density 2.0 the icon is 40 px and the gap before the title is
        // 30 px.
        val size = (20 * ImageUtils.density).roundToInt()
        val spacing = (15 * ImageUtils.density).roundToInt()
        displayLeftCompoundDrawable(iconFileNameWithExtension, size, spacing, titleView, -0x1)
    }

    override fun onClick(v: View) {
        if (point != null)
            // point is a mutable property, so it is re-read with !! after the null check.
            PlaceIntentBuilder(context, ContentDetailActivity::class.java)
                    .routePoint(point!!)
                    .start()
    }

    companion object {
        @LayoutRes val LAYOUT = R.layout.collection_place_cell
    }
}
