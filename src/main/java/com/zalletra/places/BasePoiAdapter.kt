/*
 * Keeps a list of points sorted by distance from the current location. When location updates
 * arrive through onLocationChanged, it drops any update that is less than 100 m from the last
 * accepted one. Otherwise it stamps each item's distance with setDistanceTo and re-sorts.
 * Listening starts with useLocation and ends with stopLocating, which removes the same listener.
 * Items added later through addSorted are stamped with the stored location before the sort.
 */
package com.zalletra.places

import android.content.Context
import android.location.Location
import android.view.View
import com.renleren.common.utils.CFArrayAdapter2
import com.renleren.common.utils.Log
import com.renleren.common.utils.UnitUtils
import com.google.android.gms.maps.LocationSource
import com.zalletra.common.LocationManager
import com.zalletra.content.ContentDetailActivity
import com.zalletra.content.PlaceIntentBuilder
import pt.beware.RouteCore.Point

abstract class BasePoiAdapter<T : Point, V: View>(context: Context,
                                        objects: List<T>,
                                        setInitialLocation: Boolean) : CFArrayAdapter2<T, V>(context, objects), LocationSource.OnLocationChangedListener {

    /**
     * This is the list given to the constructor, and it is the only list that
     * updateObjectLocations stamps.
     */
    private val objects: List<T> = objects
    /**
     * This is the last accepted fix and the baseline for the 100 m filter. It is null until the
     * first fix, so the first non-null update is always accepted.
     */
    private var location: Location? = null

    companion object {
        private val TAG = BasePoiAdapter::class.java.simpleName

        /**
         * A null distance gives an empty string. Otherwise the value is truncated to whole metres
         * before formatting, so 99.9 becomes 99.
         */
        @JvmStatic
        fun distanceToText(distanceTo: Float?): String {
            if (distanceTo != null) {
                return UnitUtils.stringForDistance(distanceTo.toInt())
            }
            return ""
        }

        /**
         * This does nothing for points without contents.
         */
        @JvmStatic
        fun <T : Point> openPoint(context: Context, item: T) {
            if (item.hasContents()) {
                PlaceIntentBuilder(context, ContentDetailActivity::class.java).point(item).start()
            }
        }

    }

    init {
        // The properties above are declared first, so they are already initialised when this runs
        // onLocationChanged and the open sort() during construction.
        if (setInitialLocation) setInitialLocation()
    }

    private fun setInitialLocation() {
        LocationManager.manager.currentSelectedLocation?.let { this.onLocationChanged(it) }
    }

    /**
     * This replaces the baseline without re-stamping or re-sorting anything. Only later addSorted
     * calls and the 100 m check see the new value.
     */
    fun updateLocation() {
        location = LocationManager.manager.currentSelectedLocation
    }

    fun useLocation() {
        LocationManager.manager.addListenerAndLocate(this)
    }

    fun stopLocating() {
        LocationManager.manager.removeListener(this)
    }

    /**
     * With a baseline 80 m away, the update is skipped. At 150 m it is stored, the constructor
     * list is re-stamped, and the adapter is re-sorted.
     */
    override fun onLocationChanged(location: Location?) {
        if (location != null) {
            if (this.location?.let {
                // Ignore updates less than 100 m away from the last location.
                    it.distanceTo(location) < 100f
                } == true) {
                Log.v("nope")
                return
            }
            Log.v("Location! " + location)
            this.location = location
            updateObjectLocations(location)
            sort()
        } else Log.v("nope")
    }

    /**
     * The default argument is read from LocationManager on each call. A null location leaves the
     * distances unchanged.
     */
    fun updateObjectLocations(location: Location? = LocationManager.manager.currentSelectedLocation) {
        if (location == null) {
            Log.d(TAG, "updateObjectLocations: No location")
            return
        }
        Log.d("PLACES", "Update object location for ${location.latitude} lon ${location.longitude}")
        objects.forEach { it.setDistanceTo(location) }
    }

    /**
     * New items are stamped only if a location is known. Notifications are off only around addAll
     * and are back on before sort.
     */
    fun addSorted(result: List<T>) {
        location?.let { l -> result.forEach { it.setDistanceTo(l) } }
        setNotifyOnChange(false)
        addAll(result)
        setNotifyOnChange(true)
        sort()
    }

    /**
     * Equal distances, including two nulls, compare as 0. Unmeasured items sort first, then the
     * rest ascending, for example [null, 50, 300].
     */
    open fun sort() {
        sort { p1, p2 ->
            val d1 = p1.getLastDistance()
            val d2 = p2.getLastDistance()
            when {
                d1 == d2 -> 0
                d1 == null -> -1
                d2 == null -> 1
                else -> d1.compareTo(d2)
            }
        }
    }

}
