/*
 * Displays the routes that have at least one stop as a list, with a small ad as the list header,
 * and opens a detail screen when a route is tapped. onCreate builds the list over an empty adapter
 * first. It then loads routes on a background task and applies the result on the UI thread. An
 * empty result leaves the loading indicator showing, while a non-empty one hides it and hands the
 * routes to the adapter. onResume logs a screen view, and each click logs a selection event.
 */
package com.zalletra.collections

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import bolts.Task
import com.renleren.common.CFActivity
import com.renleren.common.utils.ImageUtils
import com.renleren.common.utils.Log
import com.zalletra.R
import com.zalletra.setElevation
import com.zalletra.ads.AdScreen
import com.zalletra.ads.SmallAdView
import com.zalletra.ads.WrapperAdView
import com.zalletra.app.AppObservables
import com.zalletra.app.NavBar
import com.zalletra.common.keys.StatisticConstants
import com.zalletra.content.ContentDetailActivity
import com.zalletra.content.PlaceIntentBuilder
import com.zalletra.util.AppViewHelpers
import kotlin.math.roundToInt
import kotlin.jvm.JvmStatic
import pt.beware.RouteCore.Route
import pt.beware.RouteCore.RouteCore

open class CollectionListActivity : CFActivity(), BaseRouteListAdapter.RouteListHandler {

	internal var adapter: CollectionListAdapter? = null
	private var routes: List<Route>? = null
	private val navBar by lazy {
		findViewById<NavBar>(R.id.navbar).also {
			it.setElevation(true)
			it.setBackButton()
		}
	}
	private var adView: WrapperAdView? = null
	private val appTheme by lazy { AppObservables.currentTheme }

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.b2c_route_list)
		// The extras must be present or this throws; a null screen name falls back to an empty
		// title.
		setTitle(AppViewHelpers.getAppScreenName(intent.extras!!) ?: "")

		initView()
		initList()

		getRoutes().onSuccess(task@ {
			routes = it.result
			Log.d(TAG, "Got routes with size: ${routes!!.size}")
			// No routes leaves the loading message visible instead of showing an empty list.
			if (routes!!.isEmpty()) {
				showLoading(true)
			} else {
				updateUI()
			}
			// Returning null ends the continuation; the resulting task value is not used.
			return@task null
		}, Task.UI_THREAD_EXECUTOR)
	}


	override fun setTitle(title: CharSequence) {
		super.setTitle(title)
		navBar.setTitle(title)
	}

	private fun initView() {
		findViewById<TextView>(R.id.message).apply {
			text = "Getting the best collection for you..."
			setTextColor(appTheme.mainColor)
		}
	}

	private fun showLoading(show: Boolean) {
		findViewById<LinearLayout>(R.id.loading_container).visibility = if (show) View.VISIBLE else View.GONE
	}

	private fun initList() {
		routes = ArrayList()
		// The adapter starts on an empty list so the ListView has it before the background load
		// finishes; updateUI later swaps in the real routes.
		adapter = CollectionListAdapter(this@CollectionListActivity, routes!!, this)
		// The ad header is added here, before the adapter is set on the list.
		checkIfAdvertisingAvailable()
		findViewById<ListView>(R.id.list).adapter = adapter
		adapter!!.notifyDataSetChanged()
	}

	private fun checkIfAdvertisingAvailable() {
		adView = SmallAdView.wrapped(this, AdScreen.from("COLLECTIONS"))
		// Converts 7 density-independent units to pixels for the header's minimum height.
		adView?.minimumHeight = (7 * ImageUtils.density).roundToInt()
		findViewById<ListView>(R.id.list).addHeaderView(adView)

	}

	open fun getRoutes(): Task<List<Route>> {
		Log.d(TAG, "Get routes from DB")
		// Runs off the UI thread; the caller receives the result through the task.
		return Task.callInBackground {
			val regularRoutesSorted = RouteCore.getRegularRoutesSorted()
			val regularRoutesWithStops: List<Route> = removeRoutesWithNoStops(regularRoutesSorted)
			// Reads each route's multimedia while still on the background thread.
			for (route in regularRoutesWithStops) {
				route.multimedia
			}
			regularRoutesWithStops
		}
	}

	private fun updateUI() {
		// Guards against being called before initList has created the adapter.
		if (adapter != null) {
			showLoading(false)
			Log.d(TAG, "Update the UI routes size: ${routes!!.size}")
			adapter!!.setRoutesAndUpdate(routes!!)
		}
	}

	override fun onStart() {
		super.onStart()
		adView?.willReappear()
	}

	override fun onResume() {
		super.onResume()
		onStartAnalytics()
	}

	open fun onStartAnalytics() {
		StatisticConstants.Collections.Screens
		StatisticConstants.analytics.screen(this, "COLLECTIONS_SCREEN")

		StatisticConstants.Collections
		StatisticConstants.analytics.event("COLLECTIONS", "LIST", null)
	}

	override fun onRouteClicked(route: Route) {

		// Throws if the clicked route has no id; the same id selects the collection to open.
		Log.d(TAG, "Route clicked: ${route.id!!}")
		startActivity(PlaceIntentBuilder(this, ContentDetailActivity::class.java).collection(route.id!!).build())
		val label = StatisticConstants.Collections.getLabel(route)
		StatisticConstants.analytics.event("COLLECTIONS", "SELECT", label)
	}

	companion object {
		@JvmStatic
		fun removeRoutesWithNoStops(routes: List<Route>): List<Route> {
			// Keeps only routes whose stop count is above zero, so counts of 0, 3 and 1 leave the
			// last two routes.
			return routes.filter { it.stopCount > 0 }
		}

	}
}
