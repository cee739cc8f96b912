/*
 * Sorts a list of Content wrappers by the distance of each wrapper's underlying point, kept in
 * `original`. Accepted location updates skip any fix within 100 m of the previous one, then
 * restamp the constructor list and re-sort. Listening is paired: useLocation registers this
 * adapter with LocationManager, and stopLocating removes it. addSorted stamps incoming wrappers
 * with the stored location before adding and sorting them.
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
import com.zalletra.content.Content
import com.zalletra.content.ContentDetailActivity
import com.zalletra.content.PlaceIntentBuilder
import pt.beware.RouteCore.Point

/** A base adapter for dealing with a list of [Content]s that uses their [Point]s to find the distance. */
abstract class BasePointContentAdapter<T : Point, C : Content<out T>, V: View>(context: Context,
                                                                                objects: List<C>,
                                                                                setInitialLocation: Boolean)
  : CFArrayAdapter2<C, V>(context, objects), LocationSource.OnLocationChangedListener {

  /**
   * Only this constructor list is restamped by updateObjectLocations. Wrappers added through
   * addSorted are stamped in that method instead.
   */
  private val objects: List<C> = objects
  /**
   * This stays null until a fix is accepted, so the first non-null fix always passes the 100 m
   * filter.
   */
  private var location: Location? = null

  companion object {
      private val TAG = BasePointContentAdapter::class.java.simpleName

      /**
       * Null gives an empty string. Otherwise the value is cut to whole metres, so 250.7 formats
       * as 250.
       */
      @JvmStatic
      fun distanceToText(distanceTo: Float?): String {
          if (distanceTo != null) {
              return UnitUtils.stringForDistance(distanceTo.toInt())
          }
          return ""
      }

      /**
       * Points without contents open nothing.
       */
      @JvmStatic
      fun <T : Point> openPoint(context: Context, item: T) {
          if (item.hasContents()) {
              PlaceIntentBuilder(context, ContentDetailActivity::class.java).point(item).start()
          }
      }

  }

  init {
    // This runs after the properties above are set. It may call the open sort() while the subclass
    // is still being constructed.
    if (setInitialLocation) setInitialLocation()
  }

  private fun setInitialLocation() {
    LocationManager.manager.currentSelectedLocation?.let { this.onLocationChanged(it) }
  }

  /**
   * This only moves the stored baseline. Existing distances and order stay as they are until the
   * next restamp or addSorted.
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
   * If the previous fix is 40 m away, the update is ignored. If it is 200 m away, the update
   * becomes the new baseline and triggers a restamp and sort.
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
   * The distance is written on each wrapper's point, not on the wrapper, so wrappers that share a
   * point share the distance.
   */
  fun updateObjectLocations(location: Location? = LocationManager.manager.currentSelectedLocation) {
    if (location == null) {
      Log.d(TAG, "updateObjectLocations: No location")
      return
    }
    Log.d("PLACES", "Update object location for ${location.latitude} lon ${location.longitude}")
    for (content in objects) {
      content.original.setDistanceTo(location)
    }
  }

  /**
   * Nothing is stamped when no location has been accepted or set. Notifications are suppressed
   * only for addAll.
   */
  fun addSorted(result: List<C>) {
    location?.let { l -> result.forEach { it.original.setDistanceTo(l) } }
    setNotifyOnChange(false)
    addAll(result)
    setNotifyOnChange(true)
    sort()
  }

  /**
   * Zero is returned for equal distances, including two nulls. A missing distance sorts ahead, and
   * the rest go ascending, for example [null, 20, 90].
   */
  open fun sort() {
    sort { c1, c2 ->
      val d1 = c1.original.getLastDistance()
      val d2 = c2.original.getLastDistance()
      when {
        d1 == d2 -> 0
        d1 == null -> -1
        d2 == null -> 1
        else -> d1.compareTo(d2)
      }
    }
  }
}
