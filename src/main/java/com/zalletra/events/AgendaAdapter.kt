/*
 * Shows events as list rows, sorted by start date with undated events last. getView inflates
 * events_row only when no recycled view is given, and keeps an EventHolder in the view's tag so
 * later binds reuse its view lookups. Each bind calls the holder's setters in turn to fill in the
 * image, name, click target, booking icon, distance, date block and time. The date block switches
 * between a start-and-end layout and a single-date layout, depending on which dates the event has.
 */
package com.zalletra.events

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import com.renleren.common.extensions.ViewExtensions
import com.renleren.common.utils.ImageUtils
import com.renleren.common.utils.UIL
import com.renleren.common.utils.ViewUtils
import com.zalletra.R
import com.zalletra.app.T
import com.zalletra.content.ContentDetailActivity
import com.zalletra.content.PlaceIntentBuilder
import com.zalletra.customViews.DateView
import com.zalletra.places.BasePoiAdapter
import com.zalletra.places.BookIcon
import com.zalletra.places.PoiCell
import com.zalletra.requests.BookingUiHelper
import java.text.SimpleDateFormat
import java.util.Calendar
import kotlin.math.roundToInt
import pt.beware.RouteCore.Event

class AgendaAdapter<T : Event>(context: Context, objects: List<T>) : BasePoiAdapter<T, PoiCell<in T>>(context, objects, true) {

    /**
     * Runs once per adapter, before any row is bound.
     */
    init { DateView.updateTimezone() }

    // Events without a start date go last
    override fun sort() = sort(compareBy<Event, Calendar?>(nullsLast()) { it.startDate })

    /**
     * Holds the child views of one row. Each lookup runs on first access, so the text views used
     * in init are found when the row is built, while the others are found on the first bind.
     */
    class EventHolder(root: ViewGroup) {

        private val imageView by lazy { root.findViewById<ImageView>(R.id.eventImage) }
        private val name by lazy { root.findViewById<TextView>(R.id.eventName) }
        private val location by lazy { root.findViewById<TextView>(R.id.eventLocation) }
        private val time by lazy { root.findViewById<TextView>(R.id.time) }
        private val startDateLabel by lazy { root.findViewById<AppCompatTextView>(R.id.startDate) }
        private val endDateLabel by lazy { root.findViewById<AppCompatTextView>(R.id.endDate) }
        private val startDateMonthLabel by lazy { root.findViewById<AppCompatTextView>(R.id.startDateMonth) }
        private val endDateMonthLabel by lazy { root.findViewById<AppCompatTextView>(R.id.endDateMonth) }
        private val startOrEndDateMonthLabel by lazy { root.findViewById<AppCompatTextView>(R.id.startOrEndDateMonth) }
        private val startOrEndDateLabel by lazy { root.findViewById<AppCompatTextView>(R.id.startOrEndDate) }
        private val bookable by lazy { root.findViewById<BookIcon>(R.id.bookable) }
        private val selectorView by lazy { root.findViewById<View>(R.id.selectorView) }

        private val layoutStartAndEndDate by lazy { root.findViewById<LinearLayout>(R.id.layoutStartAndEndDate) }
        private val layoutStartOrEndDate by lazy { root.findViewById<LinearLayout>(R.id.layoutStartOrEndDate) }

        init {
            name.typeface = ResourcesCompat.getFont(name.context, R.font.opensansregular)
            location.typeface = ResourcesCompat.getFont(location.context, R.font.opensansregular)
            time.typeface = ResourcesCompat.getFont(time.context, R.font.opensansregular)
            startDateLabel.typeface = ResourcesCompat.getFont(startDateLabel.context, R.font.opensansregular)
            endDateLabel.typeface = ResourcesCompat.getFont(endDateLabel.context, R.font.opensansregular)
            startDateMonthLabel.typeface = ResourcesCompat.getFont(startDateMonthLabel.context, R.font.opensansregular)
            endDateMonthLabel.typeface = ResourcesCompat.getFont(endDateMonthLabel.context, R.font.opensansregular)
            startOrEndDateMonthLabel.typeface = ResourcesCompat.getFont(startOrEndDateMonthLabel.context, R.font.opensansregular)
            startOrEndDateLabel.typeface = ResourcesCompat.getFont(startOrEndDateLabel.context, R.font.opensansregular)

            // Sets the left and right padding to 17 dp converted to pixels, so a density of 2.0
            // gives 34 px. The top and bottom padding stay as inflated.
            root.setPadding((17 * ImageUtils.density).roundToInt(), root.paddingTop, (17 * ImageUtils.density).roundToInt(), root.paddingBottom)
        }

        fun setName(e: Event) {
            name.text = e.name
        }

        fun setImage(e: Event) {
            UIL.displayImage(e.firstGalleryUrl, imageView)
        }

        fun setBooking(e: Event) {
            BookingUiHelper.initBookingButton(this.bookable, e)
        }

        // The listener is replaced on every bind, so a recycled row opens the event it shows now
        // and not the one it showed before.
        fun setOnCLick(e: Event, context: Context) {
            selectorView.setOnClickListener {
                PlaceIntentBuilder(context, ContentDetailActivity::class.java)
                        .point(e)
                        .start()
            }
        }

        fun setDistance(e: Event, position: Int) {
            // A location of exactly 0,0 counts as having no position and gives empty distance
            // text.
            val distanceText = if (e.location.latitude == 0.0 && e.location.longitude == 0.0) "" else BasePoiAdapter.distanceToText(e.lastDistance)
            // Only the row at position 0 wraps a non-empty distance in the from_your_location
            // text, with %distance% replaced by it. Other rows show the bare distance.
            ViewUtils.setVisibleText(location, if (distanceText.isNotEmpty() && 0 == position) T("from_your_location").replace("%distance%", distanceText) else distanceText)
        }

        fun setDate(e: Event) {

            val startDate = e.startDateOriginal
            val endDate = e.endDateOriginal

            // The range layout is used only when both dates exist and differ.
            if (startDate != null && endDate != null && startDate != endDate) {
                layoutStartAndEndDate.visibility = View.VISIBLE
                ViewExtensions.setGone(layoutStartOrEndDate, true)
                // Gravity is reset on every bind because the same-month case below centres this
                // label, and a recycled row would otherwise keep that setting.
                endDateMonthLabel.gravity = Gravity.RIGHT

                startDateLabel.text = startDate.getDay()
                // The start month is shown only when month and year differ. For a March start and
                // an April end, both labels show. For two days in the same month, the start month
                // label gets empty text and the end month label is centred under both days.
                val startDateMonthText = when {
                    startDate.getMonthAndYear() != endDate.getMonthAndYear() -> startDate.getMonthAndYear()
                    else -> {
                        endDateMonthLabel.gravity = Gravity.CENTER_HORIZONTAL
                        ""
                    }
                }
                ViewUtils.setVisibleText(startDateMonthLabel, startDateMonthText)
                endDateLabel.text = endDate.getDay()
                ViewUtils.setVisibleText(endDateMonthLabel, endDate.getMonthAndYear())
            } else if (startDate != null && (endDate == null || startDate == endDate)) {
                ViewExtensions.setGone(layoutStartAndEndDate, true)
                layoutStartOrEndDate.visibility = View.VISIBLE
                startOrEndDateLabel.text = startDate.getDay()
                startOrEndDateMonthLabel.text = startDate.getMonthAndYear()
            } else if (startDate == null && endDate != null) {
                ViewExtensions.setGone(layoutStartAndEndDate, true)
                layoutStartOrEndDate.visibility = View.VISIBLE
                startOrEndDateLabel.text = endDate.getDay()
                startOrEndDateMonthLabel.text = endDate.getMonthAndYear()
            } else {
                ViewExtensions.setGone(layoutStartAndEndDate, true)
                ViewExtensions.setGone(layoutStartOrEndDate, true)
            }
        }

        private fun Calendar.getDay():String{
            return get(Calendar.DAY_OF_MONTH).toString()
        }

        private fun Calendar.getMonthAndYear():String{
            // Gives the month abbreviation in the default locale, upper-cased, then a space and
            // the year, such as MAR followed by the year in an English locale. A new formatter is
            // created on every call.
            return SimpleDateFormat("MMM").format(time).toUpperCase()+" "+get(Calendar.YEAR)
        }

        fun setTime(e: Event) {

            // Start and end are joined by a bullet, and a start time with no end is shown alone. A
            // missing start gives null even when an end time exists. After trimming, empty text
            // also becomes null.
            val result = run {
                val startTime = e.startTime
                val endTime = e.endTime
                when {
                    startTime != null && endTime != null -> "$startTime \u2022 $endTime"
                    startTime != null -> startTime
                    else -> null
                }?.trim()?.takeIf { it.isNotEmpty() }
            }

            ViewUtils.setVisibleText(time, result)
        }
    }

    /**
     * getItem is forced non-null, so position must be within the adapter's current items.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val e: Event = getItem(position)!!
        val eventViewHolder: EventHolder
        val renderedView: View

        // Check if an existing view is being reused, otherwise inflate the view
        if (null != convertView) {
            // A recycled view always carries the EventHolder stored in its tag when it was first
            // inflated.
            eventViewHolder = convertView.tag as EventHolder
            renderedView = convertView
        } else {
            renderedView = LayoutInflater.from(context).inflate(R.layout.events_row, parent, false)
            eventViewHolder = EventHolder(renderedView as ViewGroup)
            renderedView.tag = eventViewHolder
        }

        // Every setter runs on each bind, so all fields of a recycled row are overwritten and
        // nothing from the previous event remains.
        eventViewHolder.setImage(e)
        eventViewHolder.setName(e)
        eventViewHolder.setOnCLick(e,context)
        eventViewHolder.setBooking(e)
        eventViewHolder.setDistance(e, position)
        eventViewHolder.setDate(e)
        eventViewHolder.setTime(e)

        return renderedView
    }

}
