/*
 * Shows nearby points in a two-column grid with an ad banner in front, and builds map options from
 * the same points for the host activity's map. When the view is created, the points load off the
 * main thread, then the list and the map options are built. A one-shot location request starts
 * once the host's permission signal emits true, and each fix reloads the points and re-sorts the
 * adapter. AdAdapter moves every wrapped position down by one so the banner sits at position 0,
 * and the span lookup and the decoration both treat position 0 as the banner. locationDisposable
 * blocks a second subscription and is cleared in onDestroyView.
 */
package com.zalletra.screens

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Rect
import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renleren.common.extensions.canLog
import com.renleren.common.utils.CodeUtils
import com.renleren.common.utils.ImageUtils
import com.renleren.common.utils.Log
import com.google.android.gms.location.LocationRequest
import com.zalletra.R
import com.zalletra.ads.AdScreen
import com.zalletra.ads.SmallAdView
import com.zalletra.common.LocationManager
import com.zalletra.concierge.utils.Utils
import com.zalletra.content.ContentDetailActivity
import com.zalletra.content.PlaceIntentBuilder
import com.zalletra.entity.BaseFragment
import com.zalletra.places.PlacesAdapter
import com.zalletra.places.PointVM
import com.zalletra.screens.layouts.AdapterConverter
import com.zalletra.screens.layouts.BasicViewHolder
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.internal.functions.Functions
import io.reactivex.exceptions.CompositeException
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pt.beware.RouteCore.NearByPoint
import pt.beware.RouteCore.Point
import pt.beware.RouteCore.UI.BaseRouteCoreGoogleMapBridge.MapItem
import pt.beware.RouteCore.UI.BaseRouteCoreGoogleMapBridge.OnPointClick
import pt.beware.RouteCore.UI.BaseRouteCoreGoogleMapBridge.RCMapOptions
import xyz.norronex.rxplayservices.locationservices.RxFusedLocationApi

/**
 * A simple [Fragment] subclass.
 * Use the [NearbyListFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class NearbyListFragment : BaseFragment(),
        FragmentWithPoints {

    companion object {
        fun newInstance(): NearbyListFragment = NearbyListFragment()
        /**
         * View type reserved for the banner at adapter position 0. It must not equal any view type
         * that the wrapped adapter returns.
         */
        const val viewTypeAdvertising = 1000

        /** Requests a single location update, logging it and wrapping any error. */
        internal fun locate(locationApi: RxFusedLocationApi): Observable<Location> {
            // setNumUpdates(1) makes the stream deliver at most one fix and then complete.
            val request = LocationRequest.create()
                    .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
                    .setSmallestDisplacement(10f)
                    .setInterval(100)
                    .setNumUpdates(1)
            // Any failure reaches the subscriber as PlacesUpdateLocationFailed wrapping the
            // original error.
            return locationApi.requestLocationUpdates(request)
                    .onErrorResumeNext(Function<Throwable, ObservableSource<Location>> { error ->
                        Observable.error(PointVM.PlacesUpdateLocationFailed(error))
                    })
                    .doOnNext { location -> Log.v("Location! $location") }
        }
    }

    /**
     * Looked up on every access. view!! throws before onCreateView or after onDestroyView, which
     * is why the coroutines check view before they touch the list.
     */
    private val listView: RecyclerView get() = view!!.findViewById<RecyclerView>(R.id.list)
    private val genericActivity: Activity by lazy { activity as Activity }
    /**
     * The host context must implement HasLocationPermission, or the first access throws
     * ClassCastException.
     */
    private val locPermActivity: HasLocationPermission by lazy { context as HasLocationPermission }
    private val locationApi: RxFusedLocationApi by lazy { RxFusedLocationApi(genericActivity) }


    /**
     * Set by the loading coroutines. Reading it before the first load finishes throws.
     */
    lateinit var nearbyList: List<NearByPoint>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_nearby, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getNearbyPoints()
        // When the fragment is already visible, the request may go ahead even if permission is not
        // yet granted.
        startLocationUpdates(userVisibleHint)
    }

    private var locationDisposable: Disposable? = null
    private fun startLocationUpdates(askPermissions: Boolean = false) {
        // Non-null means a subscription already exists. It is cleared only in onDestroyView, so
        // repeated visibility calls never stack requests.
        if (locationDisposable != null) return // already on

        //permissions
        if (genericActivity.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && !askPermissions) return


        // Without fine location and with askPermissions false, the method has already returned
        // with nothing subscribed, so a later visible call can try again. A false permission
        // result is filtered out, so no location is requested and the stream only completes.
        var obs = locPermActivity.locationPermissionOk
                .filter{ it }
                .flatMapObservable { locate(locationApi) }
                .doOnNext {
                    // Each fix reloads the points and re-sorts the list.
                    updateObjectLocations(it)
                }

        if (canLog) obs = obs.doOnSubscribe { Log.v(TAG, "update location [Subscribe]${if (CodeUtils.isMainThread()) " [MainThread]" else ""}") }

        // The next-consumer is empty because all work happens in doOnNext. For a
        // CompositeException, each inner exception is logged on its own line.
        locationDisposable = obs
                .subscribe(
                        Functions.emptyConsumer<Location>(),
                        Consumer<Throwable> { t ->
                            if (t is CompositeException) {
                                Log.w(TAG, "update location: error: ${t.message}" )
                                t.exceptions.forEach { e -> Log.w(TAG, "  \\--> update location: error ${e.message}", e) }

                            } else {
                                Log.w(TAG, "update location: error: $t", t)
                            }
                        },
                        Action { Log.d(TAG, "update location: completed") }
                )
    }

    override var mapOptions: RCMapOptions? = null

    /**
     * This can be called before the view exists. In that case onViewCreated starts the updates
     * itself.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        Log.d(isVisibleToUser.toString())

        // if view is already created
        if (view != null && isVisibleToUser) {
            startLocationUpdates(true)
        }


    }

    /**
     * Loads on Default and resumes on Main. If the view or activity went away meanwhile,
     * nearbyList is still assigned, but the list and map are left unbuilt.
     */
    private fun getNearbyPoints() = GlobalScope.launch(Dispatchers.Main) {
        nearbyList = withContext(Dispatchers.Default) { NearByPoint.getAll() }
        if (view == null || activity == null) return@launch
        initListView()
        // The click handler casts MapItem to Point, which holds for the points passed to
        // displayPoints.
        mapOptions = RCMapOptions().displayPoints(nearbyList).apply {
            clickListener( object : OnPointClick(){
                override fun mapItemClicked(p: MapItem) {
                    PlaceIntentBuilder(activity!!, ContentDetailActivity::class.java).point((p as Point)).start()
                }
            })
        }
        (activity as? GenericActivity)?.updateMap()
    }

    lateinit var placesAdapter: PlacesAdapter<NearByPoint>
    private fun initListView() {
        placesAdapter = PlacesAdapter(activity!!, nearbyList)
        // Wrapping places the banner at position 0, and every place is shifted to position + 1.
        listView.adapter = AdAdapter(activity!!, AdapterConverter(placesAdapter))
        setupGridLayoutManager()

        // Gap of 10dp converted to pixels with the screen density.
        listView.addItemDecoration(GridSpanDecoration((10 * ImageUtils.density).roundToInt()))

    }

    private fun setupGridLayoutManager() {
        val layout = GridLayoutManager(context, 2, RecyclerView.VERTICAL, false)
        layout.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // The banner always spans both columns. Other positions are shifted back to item
                // indexes against an item count without the banner, so position 1 asks
                // isBigImageRequired(0, itemCount - 1).
                return if (position == 0 || Utils.isBigImageRequired(position - 1, listView.adapter!!.itemCount - 1)) 2 else 1
            }
        }
        listView.layoutManager = layout
    }

    /**
     * Adds one banner row in front of any adapter and forwards all other positions to it, minus
     * one.
     */
    class AdAdapter<T : RecyclerView.ViewHolder, Q : RecyclerView.Adapter<T>>(val context : Context, private val originalAdapter : Q) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


        override fun getItemCount(): Int {
            // An empty wrapped adapter still gives one row, the banner.
            return originalAdapter.itemCount + 1 // 1 ad banner
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val holder : RecyclerView.ViewHolder
            if (viewType == viewTypeAdvertising) {
                holder = BasicViewHolder(SmallAdView.wrapped(context, AdScreen.PlacesCategory("PLACES")))
                // Minimum height is 7dp in pixels.
                holder.itemView.minimumHeight = (7 * ImageUtils.density).roundToInt()
            } else {
                holder = originalAdapter.onCreateViewHolder(parent, viewType)
            }
            return holder
        }

        override fun getItemViewType(position: Int): Int {
            return when (position) {
                0 -> viewTypeAdvertising
                else -> originalAdapter.getItemViewType(position - 1)
            }
        }

        /**
         * The unchecked cast to T holds because every non-zero position takes its view type, and
         * so its holder, from the wrapped adapter.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (position == 0) return // the ad banner is not bound
            // Go through the original adapter
            originalAdapter.onBindViewHolder(holder as T, position - 1)

        }
    }

    /**
     * Defaults to the manager's selected location. The location stream always passes its fix
     * explicitly.
     */
    private fun updateObjectLocations(location: Location? = LocationManager.manager.currentSelectedLocation) {
        updateNearbyPoints(location)
    }

    private fun updateNearbyPoints(location: Location?) = GlobalScope.launch(Dispatchers.Main) {
        nearbyList = withContext(Dispatchers.Default) { NearByPoint.getAll() }
        // placesAdapter exists only after initListView has run. Before that, the new list is
        // stored and nothing else changes.
        if (!::placesAdapter.isInitialized || view == null) return@launch
        placesAdapter.updateObjectLocations(location)
        placesAdapter.sort()
        // Both the wrapped adapter and the outer adapter set on the RecyclerView are notified.
        placesAdapter.notifyDataSetChanged()
        listView.adapter?.notifyDataSetChanged()
        mapOptions = RCMapOptions().displayPoints(nearbyList).apply {
            clickListener( object : OnPointClick(){
                override fun mapItemClicked(p: MapItem) {
                    PlaceIntentBuilder(activity!!, ContentDetailActivity::class.java).point((p as Point)).start()
                }
            })
        }
        (activity as? GenericActivity)?.updateMap()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Disposing and nulling lets the next view's startLocationUpdates subscribe again.
        locationDisposable?.dispose()
        locationDisposable = null
    }

    /**
     * Adds side padding only. Outer edges get padding plus 7dp, and each inner edge gets half the
     * padding.
     */
    class GridSpanDecoration(private val padding: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)

            val itemPosition = parent.getChildAdapterPosition(view)
            // The banner at position 0 gets no offsets.
            if (itemPosition == 0) return

            val spanCount = (parent.layoutManager as GridLayoutManager).spanCount
            val lp = view.layoutParams as GridLayoutManager.LayoutParams

            // lastSpan equal to spanCount means the item touches the end edge.
            val lastSpan = lp.spanIndex + lp.spanSize
            val firstInc = (7 * ImageUtils.density).roundToInt()
            // Example at density 2 with padding 20: firstInc is 14. The left column gets left 34
            // and right 10, and the right column gets left 10 and right 34, so the inner gap is
            // 20. A full-width item gets 34 on both sides.
            outRect.left = if (lp.spanIndex == 0) padding + firstInc else padding / 2;
            outRect.right = if (lastSpan == spanCount) padding + firstInc else padding / 2;
            outRect.top = 0;
            outRect.bottom = 0;

            // In right-to-left layouts span 0 sits on the right, so left and right are swapped.
            if (isLayoutRTL(parent)) {
                val left = outRect.left; outRect.left = outRect.right; outRect.right = left
            }
        }

        private fun isLayoutRTL(parent: RecyclerView): Boolean {
            return parent.layoutDirection == View.LAYOUT_DIRECTION_RTL
        }
    }

}
