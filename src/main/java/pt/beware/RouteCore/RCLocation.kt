/*
 * A location that may also carry the route Point it belongs to, on top of CFLocation's
 * coordinates, distance and index. The constructors differ in how the distance is obtained:
 * measured from a stop's own location to another location, measured to an optional reference, or
 * passed straight to CFLocation. Where no point is supplied, stop is null. The companion computes
 * the midpoint of a set of points' bounding box, and toString adds the stop and distance only when
 * they are set.
 */
package pt.beware.RouteCore

import android.location.Location
import com.renleren.common.utils.CFLocation
import com.renleren.common.utils.Log

open class RCLocation : CFLocation {
    @JvmField val stop: Point?

    @JvmOverloads constructor(location: Location, stop: Point?, distance: Float, index: Int = -1) : super(location, distance, index) {
        this.stop = stop
    }

    /**
     * The stored location is the stop's own position, and the distance runs from the stop to the
     * given location.
     */
    @JvmOverloads constructor(stop: Point, location: Location, index: Int = -1) : this(stop.getLocation(), stop, stop.getLocation().distanceTo(location), index)

    /**
     * Distance is -1 when distanceFrom is null; index is always -1.
     */
    @JvmOverloads constructor(location: Location, point: Point?, distanceFrom: Location? = null)
        :this(location, point, if (distanceFrom == null) -1f else location.distanceTo(distanceFrom), -1)

    constructor (lat: Double, lng: Double, loc: Location) : super(lat, lng, loc) {
        this.stop = null
    }

    constructor(lat: Double, lng: Double, point: RoutePoint?) : super(lat, lng) {
        this.stop = point
    }

    constructor(lat: Double, lng: Double, locationToDistance: Location?, index: Int) : super(lat, lng, locationToDistance, index) {
        this.stop = null
    }

    /**
     * With no distance argument this resolves to the constructor with a defaulted distanceFrom, so
     * the distance is -1 and stop is null.
     */
    constructor(location: Location) : this(location, null)

    constructor(lat: Double, lng: Double) : super(lat, lng) {
        this.stop = null
    }

    companion object {

        private val TAG = RCLocation::class.java.simpleName

        @JvmStatic
        fun getCenterOfPoints(locations: Collection<Point>): Location {
            // Every bound starts at an extreme so that the first point sets all four. With an
            // empty collection the sums are -MAX_VALUE + MAX_VALUE, which gives a center of (0,0).
            var maxLat: Double = -Double.MAX_VALUE
            var minLat: Double = Double.MAX_VALUE
            var maxLng: Double = -Double.MAX_VALUE
            var minLng: Double = Double.MAX_VALUE

            for (location in locations) {
                Log.d(TAG, "${location.lat},${location.lng}")
                maxLat = Math.max(maxLat, location.lat)
                minLat = Math.min(minLat, location.lat)
                maxLng = Math.max(maxLng, location.lng)
                minLng = Math.min(minLng, location.lng)
            }
            // This is the bounding-box center, not the mean: points at latitudes 0, 0 and 10 give
            // 5, not 3.33.
            Log.d(TAG, "${(maxLat + minLat) / 2},${(maxLng + minLng) / 2}")
            return CFLocation((maxLat + minLat) / 2, (maxLng + minLng) / 2)
        }
    }

    override fun toString(): String {
        var s: String = DECIMAL_FORMAT.format(latitude) + "," + DECIMAL_FORMAT.format(longitude)
        // The string stays a plain "lat,lng" only when there is no stop and the distance is
        // exactly -1. The stop number is shown only for a RoutePoint, and D only for a distance
        // above -1.
        if (stop != null || distance != -1f) s = "[RCLoc $s${if (stop is RoutePoint) "  S ${stop.stopNumber}" else ""}${if (distance > -1) "  D ${DECIMAL_FORMAT.format(distance)}" else ""}]"
        return s
    }
}
