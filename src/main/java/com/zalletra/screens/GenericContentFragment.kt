/*
 * Shows the content of one AppView as a list and, on place and event screens, refreshes the list's
 * distances with a single device location fix. onCreateView builds a ContentLayoutManager,
 * subscribes to the AppView's content observable and may start location updates. Each content
 * emission does one of four things: shows loading, shows an empty list, redirects to a detail
 * activity, or shows the list and builds map options for the hosting GenericActivity to redraw
 * through updateMap. Content subscriptions share one CompositeDisposable, while the location
 * subscription keeps its own Disposable, and onDestroyView releases both. Visibility changes
 * switch analytics on or off and may start location updates, including when the location
 * permission has not yet been granted.
 */
package com.zalletra.screens

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.android.volley.VolleyError
import com.renleren.common.CFApp
import com.renleren.common.extensions.canLog
import com.renleren.common.utils.CodeUtils
import com.renleren.common.utils.Log
import com.google.android.gms.location.LocationRequest
import com.zalletra.R
import com.zalletra.common.LocationManager
import com.zalletra.content.Content
import com.zalletra.content.ContentDetailActivity
import com.zalletra.content.EntityDetailActivity
import com.zalletra.content.PlaceIntentBuilder
import com.zalletra.entity.BaseFragment
import com.zalletra.guest.InMaintenanceException
import com.zalletra.places.NewPlacesContentAdapter
import com.zalletra.places.PointVM
import com.zalletra.screens.layouts.AdapterConverter
import com.zalletra.screens.layouts.ContentLayoutManager
import com.zalletra.screens.layouts.EventsCompactContentAdapter
import com.zalletra.screens.layouts.LayoutManager
import com.zalletra.screens.model.AppView
import com.zalletra.screens.model.Place
import com.zalletra.screens.model.ViewType
import com.zalletra.util.AppViewHelpers
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.exceptions.CompositeException
import io.reactivex.functions.Function
import io.reactivex.rxkotlin.addTo
import org.threeten.bp.Instant
import org.threeten.bp.OffsetDateTime
import org.threeten.bp.ZoneId
import pt.beware.RouteCore.Event
import pt.beware.RouteCore.Point
import pt.beware.RouteCore.RouteCore
import pt.beware.RouteCore.UI.BaseRouteCoreGoogleMapBridge
import xyz.norronex.rxplayservices.locationservices.RxFusedLocationApi

class GenericContentFragment : BaseFragment() ,FragmentWithPoints{
    /**
     * Read lazily from the arguments bundle that instantiate writes; arguments!! throws if the
     * fragment was created without them, so build it through instantiate.
     */
    private val appView: AppView by lazy { getAppView(this.arguments!!) }
    private val disposables = CompositeDisposable()
    private val isInsideEntityDetailActivity: Boolean by lazy { activity is EntityDetailActivity }
    /** The [HasLocationPermission] activity associated with this Fragment */
    private val locPermActivity by lazy { context as HasLocationPermission }
    /**
     * Cached on first use; reading it while the fragment has no activity throws, because null
     * cannot be cast to Activity.
     */
    private val activityContext: Activity by lazy { activity as Activity }
    /**
     * Null when the host is not a GenericActivity; map updates are then skipped and the redirect
     * never happens.
     */
    internal val genericActivity: GenericActivity? by lazy { activity as? GenericActivity }
    private val locationApi by lazy { RxFusedLocationApi(activityContext) }

    /**
     * Assigned in onCreateView; until then updateLocations finds no adapter and does nothing.
     */
    private var layoutManager: ContentLayoutManager<Content<*>>? = null
    /** Disposable for location subscription. onDestroyView() disposes it. */
    private var locationDisposable: Disposable? = null
    /**
     * Replaced each time content with points arrives or a place filter runs, just before
     * genericActivity.updateMap() is called.
     */
    override var mapOptions : BaseRouteCoreGoogleMapBridge.RCMapOptions? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.i(TAG, "Loading Generic Fragment for screen %s (screen id %s)", appView.name, appView.screenId)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val container = inflater.inflate(R.layout.generic_fragment, container, false) as ViewGroup

        Log.d(this.userVisibleHint.toString())

        val lm = ContentLayoutManager<Content<*>>(container, appView, this)
        // Same rule as setUserVisibleHint: analytics go out only while visible and only outside
        // EntityDetailActivity.
        lm.sendAnalytics = if (userVisibleHint) {
            !isInsideEntityDetailActivity // TODO: Review this.
        } else {
            false
        }
        this.layoutManager = lm
        loadContentIntoView(lm, appView.contentObservable())
        // When the page is not visible this passes false, so updates start only if the fine
        // location permission is already granted.
        startLocationUpdates(this.userVisibleHint)

        return container
    }

    /**
     * Each emission is either a loading state or a finished load; errors go to error() for the
     * on-screen message and then to the subscriber, which logs them.
     */
    private fun <C : Content<*>> loadContentIntoView(lm: LayoutManager<C>, contentObservable: Observable<out AppView.GenericLoader<out C>>) {
        var request = contentObservable
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext({ response ->
                    if (response.isLoading()) {
                        lm.showLoading()
                    } else {
                        // A null content list is treated the same as an empty one.
                        var contents = response.contents ?: emptyList()

                        // Filter out events that ended before today
                        if (this.appView.type == ViewType.EVENTS) {
                            val today = OffsetDateTime.now().toLocalDate()
                            // Example: an event that ended yesterday gives isBefore(today) == true
                            // and is dropped; one ending today, or one with no end date (null !=
                            // true), is kept. The cast expects every item on an EVENTS screen to
                            // wrap an Event.
                            contents = contents.filter { content ->
                                val endDate = (content.original as Event).endDate
                                val endDateTime = endDate?.let { Instant.ofEpochMilli(it.timeInMillis).atZone(ZoneId.systemDefault()).toOffsetDateTime() }
                                val endLocalDate = endDateTime?.toLocalDate()
                                endLocalDate?.isBefore(today) != true
                            }
                        }

                        if (contents.isEmpty()) {
                            // Still shows an empty list with its title, so the layout leaves the
                            // loading state.
                            lm.showList(ArrayList<C>(), true)?.addTo(disposables)
                        } else {
                            // Send open analytics now if we're in sub content
                            if (isInsideEntityDetailActivity) {
                                // sendAnalytics is false inside EntityDetailActivity, so open
                                // analytics for these items are sent here instead.
                                lm.sendOpenAnalyticsForAll(contents)
                            }
                            // After a redirect this activity is finishing, so nothing else is
                            // shown.
                            if (checkIfNecessaryRedirectToDetails(contents)) {
                                return@doOnNext
                            }

                            val content = contents.singleOrNull()
                            if (content != null) {
                                // A single item repeats its title only if its name differs from
                                // the screen's name; lists of several items always show titles and
                                // also pass response.showAd.
                                val showTitle = content.name != lm.appView.name
                                lm.showList(contents, showTitle)?.addTo(disposables)
                            } else {
                                lm.showList(contents, true, response.showAd)?.addTo(disposables)
                            }

                            if (response is AppView.PlaceContentLoader) {
                                // The callback is stored on LayoutManager itself rather than on
                                // lm, so it is shared by every instance and captures whichever
                                // fragment set it last.
                                LayoutManager.onFilter = ({ contents ->
                                    val points = contents.map { it.original as Place }
                                    this@GenericContentFragment.mapOptions = BaseRouteCoreGoogleMapBridge.RCMapOptions().displayPoints(points).clickListener(object: BaseRouteCoreGoogleMapBridge.OnPointClick(){
                                        override fun mapItemClicked(mapItem: BaseRouteCoreGoogleMapBridge.MapItem){
                                            PlaceIntentBuilder(this@GenericContentFragment.activity!!, ContentDetailActivity::class.java).point(mapItem as Point).start()
                                        }
                                    })
                                    genericActivity?.updateMap()
                                })
                            }

                            // An empty points list leaves the earlier mapOptions in place.
                            response.doWithPoints { points ->
                                if(points.isEmpty()) return@doWithPoints


                                this@GenericContentFragment.mapOptions = BaseRouteCoreGoogleMapBridge.RCMapOptions().displayPoints(points).clickListener(object: BaseRouteCoreGoogleMapBridge.OnPointClick(){
                                    override fun mapItemClicked(mapItem: BaseRouteCoreGoogleMapBridge.MapItem){
                                        PlaceIntentBuilder(this@GenericContentFragment.activity!!, ContentDetailActivity::class.java).point(mapItem as Point).start()
                                    }
                                })
                                genericActivity?.updateMap()
                            }

                            // Now that the adapter exists, the update starts if the permission was
                            // already granted; later calls do nothing while locationDisposable is
                            // set.
                            startLocationUpdates(false)
                        }
                    }
                })
                .doOnError { e -> error(e, lm) }

        // Subscribe logging is added only when canLog holds, so other builds skip the thread
        // check.
        if (canLog) {
            request = request
                    .doOnSubscribe { if (CodeUtils.isMainThread()) Log.v(TAG, "loadContentIntoView [Subscribe] [MainThread]") else Log.v(TAG, "loadContentIntoView [Subscribe]") }
        }

        request.subscribe(
                { Log.d(TAG, "loadContentIntoView: $it") },
                {
                    // CompositeException is unpacked so that each cause is logged with its own
                    // stack trace.
                    if (it is CompositeException) {
                        Log.w(TAG, "loadContentIntoView: error: " + it.message)
                        for (e in it.exceptions) {
                            Log.w(TAG, "  \\--> loadContentIntoView: error " + e.message, e)
                        }
                    } else {
                        Log.w(TAG, "loadContentIntoView: error: $it", it)
                    }
                },
                {
                    Log.d(TAG, "loadContentIntoView: completed")
                }).addTo (disposables)
    }

    private fun startLocationUpdates(askPermissions: Boolean = false) {
        // Example: an EVENTS screen without the permission returns here when askPermissions is
        // false; with true it subscribes and waits on locationPermissionOk.
        if (appView.type != ViewType.PLACES && appView.type != ViewType.EVENTS) return
        // The field stays set even after the single update completes, so only one request runs per
        // view until onDestroyView resets it.
        if (locationDisposable != null) return
        if (activityContext.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PERMISSION_GRANTED && !askPermissions) return

        // A false permission result is filtered out, which ends the chain without requesting a
        // location.
        var request = locPermActivity.locationPermissionOk
                .filter { it }  // Continue only if given permission to use location
                .flatMapObservable { locate(locationApi) }
                .doOnNext { this.updateObjectLocations(it) }

        if (canLog)  request = request.doOnSubscribe { if (CodeUtils.isMainThread()) Log.v(TAG, "update location [Subscribe] [MainThread]") else Log.v(TAG, "update location [Subscribe]") }

        locationDisposable = request.subscribe(
                {},
                {
                    if (it is CompositeException) {
                        Log.w(TAG, "update location: error: " + it.message)
                        for (e in it.exceptions) {
                            Log.w(TAG, "  \\--> update location: error " + e.message, e)
                        }
                    } else {
                        Log.w(TAG, "update location: error: $it", it)
                    }
                },
                {
                    Log.d(TAG, "update location: completed")
                })
    }

    /**
     * The default is used only when no location is passed; from the location chain it receives the
     * fresh fix.
     */
    private fun updateObjectLocations(location: Location? = LocationManager.manager.currentSelectedLocation) {
        updateLocations(location)
    }

    private fun updateLocations(location: Location?) {
        // The safe casts leave adapter null for list layouts other than AdapterConverter, and the
        // inner adapter must match the screen type, so other layouts are ignored.
        val listAdapter = layoutManager?.listAdapter
        val adapter = listAdapter as? AdapterConverter<*, *>
        if (appView.type == ViewType.PLACES) {
            (adapter?.arrayAdapter as? NewPlacesContentAdapter)?.onLocationChanged(location)
            adapter?.notifyDataSetChanged()
        } else if (appView.type == ViewType.EVENTS) {
            (adapter?.arrayAdapter as? EventsCompactContentAdapter)?.updateObjectLocations(location)
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Starts details activity if it's the only screen and it's an expanded link.
     */
    private fun checkIfNecessaryRedirectToDetails(contents: List<Content<*>>): Boolean {
        val adapter = genericActivity?.screenPagerAdapter
        // The redirect applies only when the pager holds exactly one page and the AppView is
        // expanded.
        if (adapter != null && adapter.count == 1 && appView.isExpanded()) {
            val intent = when (appView.type) {
                ViewType.COLLECTIONS -> {
                    // The first item's id is converted to Int to look up its route; !! throws if
                    // RouteCore has no route with that id.
                    val route = RouteCore.getRouteById(contents.first().id.toInt())!!
                    PlaceIntentBuilder(CFApp.getStoredContext(), ContentDetailActivity::class.java).collection(route.id!!).build()
                }
                ViewType.EVENTS,ViewType.PLACES -> {
                    PlaceIntentBuilder(CFApp.getStoredContext(), ContentDetailActivity::class.java).content(contents.first()).build()
                }
                else -> {
                    Log.i(TAG, "Not necessary Redirect To Details")
                    return false
                }
            }
            // Finishing first keeps the single-page screen out of the back stack behind the detail
            // activity.
            genericActivity!!.finish()
            startActivity(intent)
            return true
        } else {
            return false
        }
    }

    /**
     * Maintenance errors show their own message; test devices get debug details, and every other
     * error shows the plain text.
     */
    private fun <C: Content<*>> error(e: Throwable, lm: LayoutManager<C>) {
        val errorMessage: String

        if(e is InMaintenanceException) {
            //TODO: Show maintenance contents if available
            errorMessage = e.message ?: "Error :("
        }
        else if (e is VolleyError && CFApp.isTestDevice()) {
            // Example: a VolleyError with no networkResponse produces "... Server returned HTTP
            // null".
            errorMessage = "Error :(\n\n" + e.message + "\n\n[DEBUG] Server returned HTTP " +
                    e.networkResponse?.statusCode
        }
        else if (CFApp.isTestDevice()) {
            errorMessage = "Error :(\n\n[DEBUG] " + e.message
        }
        else {
            errorMessage = "Error :("
        }
        lm.showError(errorMessage)
    }

    override fun onDetach() {
        super.onDetach()
        // Content subscriptions are cleared in onDestroyView too, with the location subscription;
        // this clears any left at detach.
        disposables.clear()
    }

    /**
     * Notifies this is the currently visible fragment.
     * Sends analytics and asks for location permission.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        Log.d(isVisibleToUser.toString())

        // Recomputed on every visibility change using the same rule as onCreateView.
        layoutManager?.sendAnalytics = isVisibleToUser && !isInsideEntityDetailActivity // TODO: Review this.
        // The pager can call this before the fragment is attached; the activity check keeps
        // activityContext from being read without an activity.
        if (activity != null && isVisibleToUser) {
            startLocationUpdates(true)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        locationDisposable?.dispose()
        // Reset to null so that the next view created can start location updates again.
        locationDisposable = null
        disposables.clear()
    }

    companion object {
        /**
         * Stores the AppView in the arguments bundle so appView can rebuild it when the fragment
         * is recreated.
         */
        fun instantiate(view: AppView): Fragment {
            val f = GenericContentFragment()
            val args = AppViewHelpers.appViewToBundle(view)
            f.arguments = args
            return f
        }

        fun getAppView(arguments: Bundle): AppView {
            return AppViewHelpers.appViewFromBundle(arguments)
        }

        /**
         * Requests a single device location update. subscribeOn is left to the caller.
         */
        internal fun locate(locationApi: RxFusedLocationApi): Observable<Location> {
            // Balanced power accuracy with a 10 m minimum displacement, a 100 ms interval and one
            // update, so at most one location is requested.
            val create = LocationRequest.create()
                    .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
                    .setSmallestDisplacement(10f)
                    .setInterval(100)
                    .setNumUpdates(1)
            val request = locationApi.requestLocationUpdates(create)
                    .onErrorResumeNext(Function<Throwable, Observable<Location>> { Observable.error(PointVM.PlacesUpdateLocationFailed(it)) })
                    .doOnNext { Log.v("Location! " + it) }
            return request
        }
    }
}
