/*
 * Stands in for Google's map internals with dynamic proxies that record calls. The map delegate
 * stores each MarkerOptions passed to addMarker and returns a marker proxy, keeps the info-window
 * click listener, and the camera factory proxy records every requested bounds. The test opens
 * Places from home, switches to the map fragment and builds the bridge over the recording map. It
 * then checks the two markers and the framed bounds, and fires an info-window click to open a
 * place's detail. Finally it marks a favourite and checks the map's points on the Favorites page.
 * The camera and bitmap factories are installed before the bridge is built so its calls reach the
 * proxies.
 */
package com.zalletra.maps

import android.view.View
import androidx.viewpager.widget.ViewPager
import com.google.android.gms.internal.maps.zze
import com.google.android.gms.internal.maps.zzt
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate
import com.google.android.gms.maps.internal.IGoogleMapDelegate
import com.google.android.gms.maps.internal.zzab
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import com.zalletra.R
import com.zalletra.app.AppRun
import com.zalletra.content.ContentDetailActivity
import com.zalletra.content.openFromHome
import com.zalletra.content.see
import com.zalletra.content.texts
import com.zalletra.favorites.FavoritesManager
import com.zalletra.places.PlacesActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import pt.beware.RouteCore.Point
import java.lang.reflect.Method
import java.lang.reflect.Proxy

/**
 * The places map: the map bridge draws a marker per listed place and frames them all, and a tap
 * on a marker's info window opens that place. Google's map service can't run here, so the map it
 * would hand over records what the bridge asks of it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class MapMarkersTest {

    /**
     * Filled by the proxies below and read by the test; they are shared state across the proxies
     * and the assertions.
     */
    private val markers = mutableListOf<MarkerOptions>()
    private val framed = mutableListOf<LatLngBounds>()
    private var infoWindowClicks: zzab? = null

    /** An object of [type] whose calls [answer] gets; unanswered ones give a default. */
    @Suppress("UNCHECKED_CAST")
    private fun <T> recorder(type: Class<T>, answer: (Method, Array<Any?>) -> Any? = { _, _ -> null }): T =
            Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, m, args -> answer(m, args ?: emptyArray()) ?: default(m.returnType) } as T

    /**
     * A proxy whose handler returns null for a primitive return type throws NullPointerException,
     * so primitives get zero or false. Interface returns get another recorder so chained calls
     * keep working, and other types get null.
     */
    private fun default(type: Class<*>): Any? = when (type) {
        java.lang.Boolean.TYPE -> false
        Integer.TYPE -> 0
        java.lang.Float.TYPE -> 0f
        java.lang.Double.TYPE -> 0.0
        java.lang.Long.TYPE -> 0L
        else -> if (type.isInterface) recorder(type) else null
    }

    /**
     * The marker answers its title from its options and its id as "m" plus the options' index in
     * markers; for example, the second marker added gives "m1".
     */
    private fun marker(options: MarkerOptions): zzt = recorder(zzt::class.java) { m, _ ->
        when (m.name) { "getTitle" -> options.title; "getId" -> "m${markers.indexOf(options)}"; else -> null }
    }

    /**
     * Built along with the test instance, so every addMarker on it lands in markers.
     */
    private val map = GoogleMap(recorder(IGoogleMapDelegate::class.java) { m, args ->
        when (m.name) {
            "addMarker" -> (args[0] as MarkerOptions).let { markers += it; marker(it) }
            "setOnInfoWindowClickListener" -> { infoWindowClicks = args[0] as zzab?; null }
            else -> null
        }
    })

    @Test
    fun placesMapMarksEachPlaceAndOpensItsDetail() {
        // Only newLatLngBounds is recorded; its null answer falls back to the default for the
        // method's return type.
        CameraUpdateFactory.zza(recorder(ICameraUpdateFactoryDelegate::class.java) { m, args ->
            if (m.name == "newLatLngBounds") framed += args[0] as LatLngBounds
            null
        })
        // A recorder with no answers, so every bitmap-descriptor call gets a default value.
        BitmapDescriptorFactory.zza(recorder(zze::class.java))
        val run = AppRun().openFromHome("Places")
        val places = run.until(PlacesActivity::class.java)
        run.see { "Tasca do Chico" in run.texts() }
        // The right button brings up the map fragment, which the next line waits for.
        places.findViewById<View>(R.id.right_button).performClick()
        run.until { places.supportFragmentManager.fragments.any { it is MySightMapFragment && it.isAdded } }
        val fragment = places.supportFragmentManager.fragments.first { it is MySightMapFragment } as MySightMapFragment

        // Building the bridge is what adds the markers and frames them; the results are polled
        // because the work may happen later.
        RouteCoreGoogleMapBridge(fragment.rootView, map, fragment.mapOptions)
        run.until { markers.size == 2 && framed.isNotEmpty() }
        assertEquals(setOf(LatLng(38.7112, -9.1445), LatLng(38.7118, -9.13)), markers.map { it.position }.toSet())
        // The bounds run from the smaller latitude and longitude, (38.7112, -9.1445), to the
        // larger, (38.7118, -9.13).
        assertEquals(LatLngBounds(LatLng(38.7112, -9.1445), LatLng(38.7118, -9.13)), framed.last())

        // The listener gets a new marker proxy built from the options at (38.7112, -9.1445), whose
        // title and id answer from those options.
        infoWindowClicks!!.zze(marker(markers.first { it.position == LatLng(38.7112, -9.1445) }))
        run.until(ContentDetailActivity::class.java)
        run.see { "Fado and grilled sardines." in run.texts() }

        // On the Favorites tab, the map shows the guest's favourite places only.
        val tasca = fragment.mapOptions.points!!.map { it as Point }.first { it.name == "Tasca do Chico" }
        FavoritesManager.setFavorite(tasca, true)
        // Page 1 of the pager is the Favorites tab.
        places.findViewById<ViewPager>(R.id.pager).currentItem = 1
        // Compares whole lists, so the map must show that one point and nothing else.
        run.until { fragment.mapOptions.points == listOf(tasca) }
    }
}
