/*
 * Shows a two-column grid of places sorted by distance, with one ad cell held at adapter position
 * 0 ahead of them. newInstance stores the raw points and a code. onViewCreated builds the
 * RecyclerView through setupRecyclerView, fills it once from the manager's selected location, then
 * listens to the activity's permission stream so that a true value triggers a single location fix
 * that re-sorts and rebinds the list. AdAdapter shifts positions by one when delegating to
 * SimplerAdapter, and the span lookup and item decoration both depend on that offset. The location
 * subscription lives in locationDisposable, which onDestroyView clears.
 */
package com.zalletra.places

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Rect
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import bolts.Continuation
import bolts.Task
import com.renleren.common.extensions.canLog
import com.renleren.common.utils.BindableViewHolder
import com.renleren.common.utils.CodeUtils
import com.renleren.common.utils.ImageUtils
import com.renleren.common.utils.Log
import com.renleren.common.utils.SimplerAdapter
import com.renleren.common.utils.UIL
import com.renleren.common.utils.ViewUtils
import com.google.android.gms.location.LocationRequest
import com.zalletra.R
import com.zalletra.ads.AdScreen
import com.zalletra.ads.SmallAdView
import com.zalletra.app.t
import com.zalletra.common.LocationManager
import com.zalletra.concierge.utils.Utils
import com.zalletra.content.ContentDetailActivity
import com.zalletra.content.PlaceIntentBuilder
import com.zalletra.requests.BookingUiHelper
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.exceptions.CompositeException
import io.reactivex.internal.functions.Functions
import io.reactivex.rxkotlin.plusAssign
import kotlin.math.roundToInt
import pt.beware.RouteCore.Point
import pt.beware.RouteCore.RCLocation
import xyz.norronex.rxplayservices.locationservices.RxFusedLocationApi

class NewPlacesFragment : Fragment() {

    companion object {
        /**
         * View type returned for position 0. onCreateViewHolder routes on this value, so a model
         * type in SimplerAdapter that also returned 10 would get an ad view instead of its own
         * layout.
         */
        const val viewTypeAdvertising = 10

        /**
         * The values go into plain fields that onViewCreated reads later. currentCodeFromFragment
         * stays null unless set here, and in that case onViewCreated finishes the activity.
         */
        fun newInstance(pointsList: List<Point>, currentCode: String): NewPlacesFragment {
            val f = NewPlacesFragment()
            f.pointsListFromFragment = pointsList
            f.currentCodeFromFragment = currentCode
            return f
        }

        /**
         * With a location, each Point's distance is updated in place before sorting ascending by
         * lastDistance; without one, the distances the points already carry decide the order. The
         * index i is taken after sorting, so the nearest point is index 0. Only a big item at
         * index 0 gets firstPosition true. Each call starts a new gallery URL task per point on
         * the background executor.
         */
        internal fun transformItems(list: List<Point>, currentLocation: Location?) = list.asSequence()
                .onEach { if (currentLocation != null) it.setDistanceTo(currentLocation) }
                .sortedBy { it.lastDistance }
                .mapIndexed { i, point ->
                    if (Utils.isBigImageRequired(i, list.size)) {
                        PointVM.GenericPointBig(point.id, point.title, point.lastDistance,
                                point.requestTypeId, point.getFirstGalleryUrlTask(Task.BACKGROUND_EXECUTOR),
                                RCLocation(point.lat, point.lng), i == 0
                        )
                    } else {
                        PointVM.GenericPoint(point.id, point.title, point.lastDistance, point.requestTypeId,
                                point.getFirstGalleryUrlTask(Task.BACKGROUND_EXECUTOR), RCLocation(point.lat, point.lng), false
                        )
                    }
                }.toList()

        /**
         * Asks for one balanced-power fix (setNumUpdates(1)). Any error from the provider reaches
         * subscribers wrapped in PlacesUpdateLocationFailed, so handlers see the wrapper rather
         * than the raw cause.
         */
        internal fun locate(locationApi: RxFusedLocationApi): Observable<Location> {
            val locationRequest = LocationRequest.create()
                    .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
                    .setSmallestDisplacement(10f)
                    .setInterval(100)
                    .setNumUpdates(1)

            return locationApi.requestLocationUpdates(locationRequest)
                    .onErrorResumeNext { err: Throwable -> Observable.error(PointVM.PlacesUpdateLocationFailed(err)) }
                    .doOnNext { Log.v("Location! $it") }
        }

        /**
         * pointId serves as the item key, and each view-model class maps to its own layout. The
         * returned AdAdapter must be kept, because later list updates go through its
         * originalAdapter.
         */
        internal fun setupRecyclerView(recyclerView: RecyclerView, actualList: List<PointVM>, context: Context, currentCode: String): AdAdapter<BindableViewHolder<PointVM>, SimplerAdapter<PointVM>> {
            val simplerAdapter = SimplerAdapter(context, actualList, { it.pointId.toLong() }).models {
                model(PointVM.GenericPoint::class) {
                    inflate(R.layout.places_grid_item)
                    binding { bindPoints(it, this, context) }
                }
                model(PointVM.GenericPointBig::class) {
                    inflate(R.layout.places_big_grid_item)
                    binding { bindPoints(it, this, context) }
                }
            }

            val adAdapter = AdAdapter(context, simplerAdapter, currentCode)
            recyclerView.adapter = adAdapter
            recyclerView.addItemDecoration(GridSpanDecoration((10 * ImageUtils.density).roundToInt()))
            val manager = GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false)
            // Two spans per row: the ad (position 0) and every big item fill the whole row, and
            // other items take half. position - 1 converts to an index in the wrapped list.
            // Example: items [Big, Small, Small] give position 0 the ad row, position 1 the big
            // row, and positions 2 and 3 share a row.
            manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return if (position == 0 || adAdapter.originalAdapter.items[position - 1] is PointVM.GenericPointBig) 2 else 1
                }
            }
            recyclerView.layoutManager = manager
            return adAdapter
        }

        /**
         * Binds one grid cell from a PointVM. Every cell gets the same fixed rating of 2.0, and a
         * click opens the detail screen for that pointId.
         */
        private fun bindPoints(point: PointVM, itemView: View, context: Context) {
            itemView.findViewById<TextView>(R.id.title_view).run {
                text = point.title
                typeface = ResourcesCompat.getFont(this.context, R.font.opensansregular)
            }

            itemView.findViewById<TextView>(R.id.distance_view).run {
                val distanceText = BasePoiAdapter.distanceToText(point.distance)
                // The "from your location" template is used only for the first-position item with
                // a non-empty distance. Other items show the bare distance text.
                ViewUtils.setVisibleText(this,
                        if (distanceText.isNotEmpty() && point.firstPosition)
                            t("from_your_location").replace("%distance%", distanceText)
                        else distanceText)
                typeface = ResourcesCompat.getFont(this.context, R.font.opensansregular)
            }

            itemView.findViewById<BookIcon>(R.id.bookable).apply { BookingUiHelper.initBookingButton(this, point.requestTypeId) }

            val imageView = itemView.findViewById<ImageView>(R.id.image_view)
            // The tag records which URL task this view last bound. A recycled view that is rebound
            // to another point gets a new tag.
            imageView.setTag(R.id.image_view, point.firstGalleryUrlTask)
            // The image is shown on the UI thread only if the view still carries the same task. A
            // stale task that finishes after the view has been reused therefore cannot overwrite
            // the newer image.
            point.firstGalleryUrlTask.onSuccess(Continuation<String, Unit> { task ->
                if (imageView.getTag(R.id.image_view) === point.firstGalleryUrlTask) {
                    UIL.displayImage(task.result, imageView)
                }
            }, Task.UI_THREAD_EXECUTOR)

            itemView.findViewById<RatingBar>(R.id.rating_places).rating = 2f
            // Below Lollipop the drawable is wrapped and tinted through DrawableCompat; newer
            // versions apply a colour filter directly. Both paths paint the indeterminate drawable
            // black.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                val d = DrawableCompat.wrap(itemView.findViewById<RatingBar>(R.id.rating_places).indeterminateDrawable)
                DrawableCompat.setTint(d, Color.BLACK)
                itemView.findViewById<RatingBar>(R.id.rating_places).indeterminateDrawable = d
            } else {
                itemView.findViewById<RatingBar>(R.id.rating_places).indeterminateDrawable.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN)
            }
            itemView.findViewById<TextView>(R.id.rating_view).text = "2.0"

            itemView.findViewById<View>(R.id.selectorView).setOnClickListener {
                PlaceIntentBuilder(context, ContentDetailActivity::class.java)
                        .pointId(point.pointId)
                        .start()
            }
        }

        /**
         * Wraps another adapter and adds one ad row at position 0. The count is always original
         * plus one, so the ad shows even when the list is empty. Every other position maps to
         * position - 1 in the wrapped adapter.
         */
        class AdAdapter<T: RecyclerView.ViewHolder, Q: RecyclerView.Adapter<T>>(
                val context: Context,
                val originalAdapter: Q,
                val currentCodeFromFragment: String
        ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount(): Int = (originalAdapter.itemCount + 1)

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                return if (viewType == viewTypeAdvertising) {
                    // A blank code falls back to "PLACES": " abc " becomes "abc", and " " becomes
                    // "PLACES".
                    val adPosition = currentCodeFromFragment.trim().ifEmpty { "PLACES" }
                    val adScreen = AdScreen.PlacesCategory(adPosition)
                    val adView = SmallAdView.wrapped(context, adScreen)
                    val viewHolder = BasicViewHolder(adView)
                    viewHolder.itemView.minimumHeight = (7 * ImageUtils.density).roundToInt()
                    viewHolder
                } else {
                    originalAdapter.onCreateViewHolder(parent, viewType)
                }
            }

            override fun getItemViewType(position: Int): Int {
                return if (position == 0) {
                    viewTypeAdvertising
                } else {
                    originalAdapter.getItemViewType(position - 1)
                }
            }

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                // The ad holder needs no binding. Other holders were created by originalAdapter
                // for its own view types, which justifies the cast to T.
                if (position == 0) return // ignore ad
                @Suppress("UNCHECKED_CAST")
                originalAdapter.onBindViewHolder(holder as T, position - 1)
            }
        }

        class BasicViewHolder(view: View) : RecyclerView.ViewHolder(view)

        /**
         * Sets only horizontal gaps, with an extra 7dp margin on the outer edges. At density 2,
         * padding is 20 and the extra margin is 14. A left cell gets left 34 and right 10, a right
         * cell gets left 10 and right 34, and a full-width cell gets 34 on both sides. Two
         * neighbouring cells are therefore 20 apart.
         */
        class GridSpanDecoration(private val padding: Int) : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                // The ad cell keeps whatever offsets super assigned.
                if (parent.getChildAdapterPosition(view) == 0) return // ignore ad
                val layoutManager = parent.layoutManager as GridLayoutManager?
                        ?: throw NullPointerException("null cannot be cast to non-null type androidx.recyclerview.widget.GridLayoutManager")
                val spanCount = layoutManager.spanCount
                val params = view.layoutParams as GridLayoutManager.LayoutParams?
                        ?: throw NullPointerException("null cannot be cast to non-null type androidx.recyclerview.widget.GridLayoutManager.LayoutParams")
                val spanIdx = params.spanIndex
                val spanSize = params.spanSize
                if (spanIdx == 0) { // first one
                    outRect.left = padding + (7 * ImageUtils.density).roundToInt()
                } else { // center and last
                    outRect.left = padding / 2
                }

                // spanIdx + spanSize reaching spanCount marks the cell touching the end edge. This
                // includes full-width cells, which also start at span 0.
                if (spanIdx + spanSize == spanCount) { // last one adds the full padding
                    outRect.right = padding + (7 * ImageUtils.density).roundToInt()
                } else { // first and center
                    outRect.right = padding / 2
                }

                outRect.top = 0
                outRect.bottom = 0

                // Span indexes count from the start side, so in right-to-left layouts the left and
                // right offsets are swapped.
                if (isLayoutRTL(parent)) {
                    val temp = outRect.left
                    outRect.left = outRect.right
                    outRect.right = temp
                }
            }

            private fun isLayoutRTL(parent: RecyclerView): Boolean {
                return parent.layoutDirection == View.LAYOUT_DIRECTION_RTL
            }
        }

    }

    /**
     * Resolves the host on every access and throws if the fragment has no context. It is only
     * usable while the fragment is attached.
     */
    private val placesActivity: PlacesActivity
        get() = getContext() as PlacesActivity?
                ?: throw NullPointerException("null cannot be cast to non-null type com.zalletra.places.PlacesActivity")

    /**
     * Holds the latest sorted view models. It is empty until the first updateObjectLocations call.
     */
    private var currentPointsList: List<PointVM> = emptyList()
    private var pointsListFromFragment: List<Point> = emptyList()
    private var currentCodeFromFragment: String? = null

    private val locationDisposable = CompositeDisposable()

    /**
     * The default argument is read on each call, so a call without a fix uses the manager's
     * current selection. The method requires adAdapter to be set, and notifyDataSetChanged rebinds
     * the ad row too.
     */
    private fun updateObjectLocations(currentLocation: Location? = LocationManager.manager.currentSelectedLocation) {
        currentPointsList = Companion.transformItems(pointsListFromFragment, currentLocation)
        placesActivity.stopLoading()
        @Suppress("UNCHECKED_CAST")
        (adAdapter.originalAdapter as SimplerAdapter<PointVM>).updateList(currentPointsList)
        adAdapter.notifyDataSetChanged()
    }

    /**
     * Assigned in onViewCreated. Reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var adAdapter: AdAdapter<BindableViewHolder<PointVM>, SimplerAdapter<PointVM>>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.places_main_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // Without a code there is nothing to show, so the host activity is closed and setup stops.
        val currentCode = currentCodeFromFragment ?: run {
            placesActivity.finish()
            return
        }

        // currentPointsList is still empty here, so the grid holds only the ad until the update
        // call that follows.
        adAdapter = setupRecyclerView(
                requireView().findViewById(R.id.recycler_view_places),
                currentPointsList,
                placesActivity,
                currentCode
        )

        updateObjectLocations()

        // switchMap starts a new fix for each true value and drops any earlier request. For any
        // other value it switches to never, which cancels a pending fix and waits. An error from
        // locate ends the whole chain, so later permission values are no longer observed.
        val listener: Disposable = placesActivity.locationPermissionOk.switchMap {
            if (it == true) locate(placesActivity.locationApi)
            else Observable.never()
        }.doOnNext { updateObjectLocations(it) }
                .run {
                    // The subscribe log is attached only when canLog holds; otherwise the stream
                    // passes through unchanged.
                    if (canLog) doOnSubscribe {
                        Log.v(TAG, "update location [Subscribe]" + if (CodeUtils.isMainThread()) " [MainThread]" else "")
                    } else this
                }
                .subscribe(
                        Functions.emptyConsumer(),
                        { err ->
                            if (err is CompositeException) {
                                Log.w(TAG, "update location: error: ${err.message}")
                                err.exceptions.forEach { Log.w(TAG, "  \\--> update location: error ${it.message}", it) }
                            } else {
                                Log.w(TAG, "update location: error: ${err.toString()}", err)
                            }
                        },
                        { Log.d(TAG, "update location: completed") }
                )


        // Added to the composite so onDestroyView can drop it together with anything else the view
        // added.
        locationDisposable += listener
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear disposes the subscription but leaves the composite usable, so a later
        // onViewCreated can add a new listener.
        locationDisposable.clear()
    }

    /**
     * Computed on each use from the class's simple name.
     */
    private inline val TAG get() = NewPlacesFragment::class.java.simpleName
}
