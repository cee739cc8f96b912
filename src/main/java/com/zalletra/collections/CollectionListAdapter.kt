/*
 * Binds each Route to a row of the collections list and reuses recycled rows through a cached
 * Holder. getView either takes the Holder stored in a recycled view's tag or inflates a new row
 * and stores a fresh Holder there. It then fills the title, stop count, time, image and booking
 * icon and attaches the base adapter's click handling. Holder looks up its child views lazily, and
 * its init block sets the fonts and horizontal padding once per inflated row.
 */
package com.zalletra.collections

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.renleren.common.utils.ImageUtils
import com.renleren.common.utils.Log
import com.renleren.common.utils.UIL
import com.zalletra.R
import com.zalletra.app.t
import com.zalletra.places.BookIcon
import com.zalletra.requests.BookingUiHelper
import kotlin.math.roundToInt
import pt.beware.RouteCore.Requestable
import pt.beware.RouteCore.Route

class CollectionListAdapter(activity: Activity, objects: List<Route>, handler: BaseRouteListAdapter.RouteListHandler) :
	BaseRouteListAdapter(activity, objects, handler) {
	companion object {
		private val TAG = CollectionListAdapter::class.java.simpleName
	}

	override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
		val route = getItem(position) as Route
		val holder: Holder
		// A recycled row already carries its Holder in its tag, so no view lookups are repeated.
		val view: View = if (convertView != null) {
			holder = convertView.tag as Holder
			convertView
		} else {
			val view = layoutInflater.inflate(R.layout.new_collections_list_item, parent, false)
			holder = Holder(view as ViewGroup)
			view.tag = holder
			view
		}

		holder.setTitle(route)
		holder.setPointCount(route)
		holder.setTime(route, position)
		holder.setPhoto(route)
		holder.setBookable(route)
		// The listener is set on every bind so a recycled row acts on its current route.
		setupClickListener(holder.selectorView, route)
		return view
	}

	class Holder(root: ViewGroup) {

		private val imageView by lazy { root.findViewById<ImageView>(R.id.image) }
		private val titleView by lazy { root.findViewById<TextView>(R.id.title) }
		private val pointCountView by lazy { root.findViewById<TextView>(R.id.point_count) }
		private val timeView by lazy { root.findViewById<TextView>(R.id.time) }
		private val bookableView by lazy { root.findViewById<BookIcon>(R.id.bookable) }
		private val labelPlacesView by lazy { root.findViewById<TextView>(R.id.label_places) }
		val selectorView by lazy { root.findViewById<View>(R.id.selectorView) }

		/**
		 * Using the lazy views here resolves those lookups at construction; horizontal padding
		 * becomes 17 density-independent units while the vertical padding is left unchanged.
		 */
		init {
			titleView.typeface = ResourcesCompat.getFont(titleView.context, R.font.opensansregular)
			pointCountView.typeface = ResourcesCompat.getFont(pointCountView.context, R.font.opensansregular)
			timeView.typeface = ResourcesCompat.getFont(timeView.context, R.font.opensansregular)
			labelPlacesView.typeface = ResourcesCompat.getFont(labelPlacesView.context, R.font.opensansregular)

			root.setPadding(
				(17 * ImageUtils.density).roundToInt(), root.paddingTop,
				(17 * ImageUtils.density).roundToInt(), root.paddingBottom
			)
		}

		fun setTitle(route: Route) {
			titleView.text = route.name
		}

		fun setPointCount(route: Route) {
			pointCountView.text = route.stopCount.toString()
			labelPlacesView.text = t("Label_wdaa_contents_numberplaces").capitalize()
		}

		fun setTime(route: Route, position: Int) {
			// A time of "00:00" hides the field entirely.
			if ("00:00" == route.execTime) {
				timeView.visibility = View.GONE
			} else {
				timeView.visibility = View.VISIBLE
				// Only the first row carries the label, so "01:30" at position 0 shows the
				// translated label, ": " and "01:30", while other rows show just "01:30".
				var execTime = if (position == 0) t("estimated_time") + ": " + route.execTime else route.execTime
				timeView.text = execTime
			}

		}

		fun setPhoto(route: Route) {
			Log.v(TAG, "->" + route.firstGalleryUrl)
			UIL.displayImage(route.firstGalleryUrl, imageView)
		}

		/**
		 * Route is passed in here, so it is used through its Requestable type.
		 */
		fun setBookable(requestable: Requestable) {
			BookingUiHelper.initBookingButton(bookableView, requestable)
		}
	}
}
