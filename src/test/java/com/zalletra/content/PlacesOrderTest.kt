package com.zalletra.content

import android.location.Location
import com.google.gson.Gson
import com.zalletra.places.NewPlacesFragment
import com.zalletra.places.PointVM
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pt.beware.RouteCore.Point

/** A places tab lists its points nearest first; the first row is the big one. */
@RunWith(RobolectricTestRunner::class)
class PlacesOrderTest {

    private fun point(id: Int, lat: Double) =
            Gson().fromJson("""{"id": $id, "code_name": "P$id", "point_type": "POI", "lat": $lat, "long": -9.14}""", Point::class.java)

    @Test
    fun placesAreSortedNearestFirstAndKeepTheLastDistancesWithoutAPosition() {
        val here = Location("test").apply { latitude = 38.71; longitude = -9.14 }
        val points = listOf(point(1, 38.75), point(2, 38.711), point(3, 38.73))
        val rows = NewPlacesFragment.transformItems(points, here)
        assertEquals(listOf(2, 3, 1), rows.map { it.pointId })
        assertEquals(listOf(true, false, false), rows.map { it is PointVM.GenericPointBig })
        // Without a position, the distances measured last still order the list.
        assertEquals(listOf(2, 3, 1), NewPlacesFragment.transformItems(points.reversed(), null).map { it.pointId })
    }
}
