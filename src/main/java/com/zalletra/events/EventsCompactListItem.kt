/*
 * Builds a compact list row for an event by inflating a row layout into itself and offering
 * setters that each fill one part of the row from an Event. The init block inflates the layout
 * before any lazy view lookup runs, then gives every text label the same font. Callers bind a row
 * by calling the setters they need; each reads only the Event (plus the list position for
 * distance) and touches its own views, so their call order doesn't matter. The date setter picks a
 * two-day layout, a single-day layout, or hides both.
 */
package com.zalletra.events

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import com.renleren.common.extensions.ViewExtensions
import com.renleren.common.utils.UIL
import com.renleren.common.utils.ViewUtils
import com.zalletra.R
import com.zalletra.app.t
import com.zalletra.content.ContentDetailActivity
import com.zalletra.content.PlaceIntentBuilder
import com.zalletra.places.BasePoiAdapter
import com.zalletra.places.BookIcon
import com.zalletra.requests.BookingUiHelper
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import pt.beware.RouteCore.Event

class EventsCompactListItem : LinearLayout {

    /**
     * These lookups resolve on first access, which has to come after the inflate in init, or
     * findViewById would search an empty layout.
     */
    private val imageView by lazy { findViewById<ImageView>(R.id.eventImage) }
    private val name by lazy { findViewById<TextView>(R.id.eventName) }
    private val location by lazy { findViewById<TextView>(R.id.eventLocation) }
    private val timeView by lazy { findViewById<TextView>(R.id.time) }
    private val startDateLabel: TextView by lazy { findViewById<AppCompatTextView>(R.id.startDate) }
    private val endDateLabel: TextView by lazy { findViewById<AppCompatTextView>(R.id.endDate) }
    private val startDateMonthLabel: TextView by lazy { findViewById<AppCompatTextView>(R.id.startDateMonth) }
    private val endDateMonthLabel: TextView by lazy { findViewById<AppCompatTextView>(R.id.endDateMonth) }
    private val startOrEndDateMonthLabel: TextView by lazy { findViewById<AppCompatTextView>(R.id.startOrEndDateMonth) }
    private val startOrEndDateLabel: TextView by lazy { findViewById<AppCompatTextView>(R.id.startOrEndDate) }
    private val bookableView by lazy { findViewById<BookIcon>(R.id.bookable) }
    private val selector by lazy { findViewById<View>(R.id.selectorView) }
    private val layoutStartAndEndDateView by lazy { findViewById<LinearLayout>(R.id.layoutStartAndEndDate) }
    private val layoutStartOrEndDateView by lazy { findViewById<LinearLayout>(R.id.layoutStartOrEndDate) }

    init {
        // Attaches the inflated row to this view (attachToRoot true), so the lazy lookups search
        // inside it.
        LayoutInflater.from(context).inflate(R.layout.events_row, this, true)
        name.typeface = ResourcesCompat.getFont(name.context, R.font.opensansregular)
        location.typeface = ResourcesCompat.getFont(location.context, R.font.opensansregular)
        timeView.typeface = ResourcesCompat.getFont(timeView.context, R.font.opensansregular)
        startDateLabel.typeface = ResourcesCompat.getFont(startDateLabel.context, R.font.opensansregular)
        endDateLabel.typeface = ResourcesCompat.getFont(endDateLabel.context, R.font.opensansregular)
        startDateMonthLabel.typeface = ResourcesCompat.getFont(startDateMonthLabel.context, R.font.opensansregular)
        endDateMonthLabel.typeface = ResourcesCompat.getFont(endDateMonthLabel.context, R.font.opensansregular)
        startOrEndDateMonthLabel.typeface = ResourcesCompat.getFont(startOrEndDateMonthLabel.context, R.font.opensansregular)
        startOrEndDateLabel.typeface = ResourcesCompat.getFont(startOrEndDateLabel.context, R.font.opensansregular)
    }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun setName(e: Event) {
        name.text = e.name
    }

    fun setImage(e: Event) {
        UIL.displayImage(e.firstGalleryUrl, imageView)
    }

    fun setBooking(e: Event) {
        BookingUiHelper.initBookingButton(bookableView, e)
    }

    /**
     * Navigation starts from the context passed in here, not from this view's own context.
     */
    fun setOnCLick(e: Event, context: Context) {
        selector.setOnClickListener {
            PlaceIntentBuilder(context, ContentDetailActivity::class.java).point(e).start()
        }
    }

    /**
     * A location of exactly 0,0 counts as no location and yields empty text. Only the row at
     * position 0 wraps a non-empty distance in the "from_your_location" translation by replacing
     * %distance%; any other position shows the bare distance text.
     */
    fun setDistance(e: Event, position: Int) {
        val distanceText = if (e.location.latitude == 0.0 && e.location.longitude == 0.0) "" else BasePoiAdapter.distanceToText(e.lastDistance)
                .let { if (it.isNotEmpty() && position == 0) t("from_your_location").replace("%distance%", it) else it }

        ViewUtils.setVisibleText(location, distanceText)
    }

    fun setDate(e: Event) {
        val startDate = e.startDateOriginal
        val endDate = e.endDateOriginal
        // Two different dates use the two-day layout; Calendar equality decides whether they
        // differ.
        if (startDate != null && endDate != null && startDate != endDate) {

            layoutStartAndEndDateView.visibility = View.VISIBLE
            ViewExtensions.setGone(layoutStartOrEndDateView, true)

            // Right gravity is set on every call so that centring from an earlier call doesn't
            // persist.
            endDateMonthLabel.gravity = Gravity.RIGHT

            startDateLabel.text = getDay(startDate)
            val monthAndYear: String
            // Month and year go under the start day only when they differ from the end's; a range
            // crossing months shows them under both days, while a range within one month leaves
            // the start's empty and centres the end's label.
            if (getMonthAndYear(startDate) != getMonthAndYear(endDate)) {
                monthAndYear = getMonthAndYear(startDate)
            } else {
                monthAndYear = ""
                endDateMonthLabel.gravity = Gravity.CENTER_HORIZONTAL
            }
            ViewUtils.setVisibleText(startDateMonthLabel, monthAndYear)
            endDateLabel.text = getDay(endDate)
            ViewUtils.setVisibleText(endDateMonthLabel, getMonthAndYear(endDate))
        } else if(startDate != null && (endDate == null || startDate == endDate)) {

            ViewExtensions.setGone(layoutStartAndEndDateView, true)
            layoutStartOrEndDateView.visibility = View.VISIBLE

            startOrEndDateLabel.text = getDay(startDate)
            startOrEndDateMonthLabel.text = getMonthAndYear(startDate)
        }else if(startDate == null && endDate != null) {

            ViewExtensions.setGone(layoutStartAndEndDateView, true)
            layoutStartOrEndDateView.visibility = View.VISIBLE

            startOrEndDateLabel.text = getDay(endDate)
            startOrEndDateMonthLabel.text = getMonthAndYear(endDate)
        } else {

            ViewExtensions.setGone(layoutStartAndEndDateView, true)
            ViewExtensions.setGone(layoutStartOrEndDateView, true)
        }
    }

    private fun getDay(date: Calendar): String {
        // Day of month without zero padding, for example 5 rather than 05.
        return date[Calendar.DAY_OF_MONTH].toString()
    }

    private fun getMonthAndYear(date: Calendar): String {
        // Short month name in the default locale, uppercased, then a space and the year, giving
        // text like "MAR" followed by the year.
        return SimpleDateFormat("MMM").format(date.time).uppercase(Locale.getDefault()) + " " + date[Calendar.YEAR]
    }

    fun setTime(e: Event) {
        // A start of "10:00" with an end of "12:00" gives "10:00 • 12:00"; a start alone gives
        // "10:00". Without a start the end is dropped, and a null or blank result is passed on as
        // null.
        ViewUtils.setVisibleText(timeView, e.startTime?.let { a -> a + e.endTime?.let { b -> " • $b" }.orEmpty() }?.trim()?.ifEmpty { null })
    }
}
