/*
 * Builds geo: URIs for coordinates and labelled places and opens them, swapping in a web maps URL
 * when no activity handles geo: intents. The geo check runs once and is cached in geoOk, and
 * getIntent applies it to each URL before an intent is started. Directions try the maps app
 * package first, then any handler of the web URL, then plain coordinates. A list adapter shows
 * resolved activities with their labels and icons.
 */
package com.renleren.common.utils.uris

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.location.Location
import android.net.Uri
import android.view.Gravity
import android.view.ViewGroup
import android.content.pm.ResolveInfo
import android.widget.TextView
import com.renleren.common.utils.CFArrayAdapter2
import com.renleren.common.utils.ImageUtils
import com.renleren.common.utils.UrlUtils
import kotlin.jvm.JvmStatic
import kotlin.math.roundToInt

object Coordinates {
    private const val GEO_PREFIX = "geo:0,0?q="
    private var geoOk: Boolean? = null

    fun buildQuery(name: String?, lat: Double, lng: Double) = buildQuery(name, "$lat,$lng")
    /**
     * A name adds a trimmed label in parentheses: the name " Home " with coordinates 1.0 and 2.0
     * gives "1.0,2.0 (Home)".
     */
    private fun buildQuery(name: String?, coords: String) =
        if (name == null) coords else "$coords (${name.trim()})"

    fun urlForCoordinates(lat: Double, lng: Double) = "geo:$lat,$lng"
    fun urlForCoordinates(location: Location) = urlForCoordinates(location.latitude, location.longitude)

    @JvmStatic
    fun urlForCoordinates(name: String, coords: String?):String? = coords?.let { GEO_PREFIX + buildQuery(name, it) }

    fun canHandleDirections(context: Context): Boolean {
        if (geoOk == null) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0".trim()))
            val l = context.packageManager.queryIntentActivities(intent, 0).size
            // The result is cached, so later calls skip the package query.
            geoOk = l > 0
        }
        return geoOk!!
    }

    fun getIntent(context: Context, url: String): String {
        return if (!canHandleDirections(context)) {
            // Only URLs that contain GEO_PREFIX change; a bare geo:lat,lng from urlForCoordinates
            // passes through unchanged.
            url.replace(GEO_PREFIX, "http://maps.google.com/maps?q=")
        } else {
            url
        }
    }

    /**
     * Null or non-geo URLs return false without starting anything.
     */
    fun tryOpenUrl(context: Context, url: String?) = if (url?.startsWith("geo:") == true) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(getIntent(context, url).trim()))
        UrlUtils.tryStartIntent(context, intent, false)
    } else false

    fun tryOpenCoordinates(context: Context, location: Location) = UrlUtils.tryStartIntent(
        context,
        Intent(Intent.ACTION_VIEW, Uri.parse(getIntent(context, urlForCoordinates(location)).trim())),
        false
    )

    fun tryOpenCoordinates(context: Context, lat: Double, lng: Double) = UrlUtils.tryStartIntent(
        context,
        Intent(Intent.ACTION_VIEW, Uri.parse(getIntent(context, urlForCoordinates(lat, lng)).trim())),
        false
    )

    fun tryGoogleMapsDirections(context: Context, name: String?, lat: Double, lng: Double): Boolean {
        // The destination is just "lat,lng" because buildQuery gets a null name.
        val url = "https://www.google.com/maps/dir/?api=1&destination=${buildQuery(null,lat,lng)}"
        // Each later attempt runs only if the one before failed to start an activity.
        return UrlUtils.tryStartIntent(context, Intent(Intent.ACTION_VIEW, Uri.parse(url.trim())).setPackage("com.google.android.apps.maps"))
                || UrlUtils.tryStartIntent(context, Intent(Intent.ACTION_VIEW, Uri.parse(url.trim())), false)
                || tryOpenCoordinates(context, lat, lng)
    }

    class ShareIntentListAdapter(context: Context, objects: List<ResolveInfo>) :
        CFArrayAdapter2<ResolveInfo, TextView>(context, objects) {

        override fun instantiateView(parent: ViewGroup): TextView {
            return TextView(context).apply {
                setTextColor(Color.BLACK)
                gravity = Gravity.CENTER
                // Ten multiplied by ImageUtils.density and rounded; a density of 3.0 gives 30 on
                // every side.
                val p = (10 * ImageUtils.density).roundToInt()
                setPadding(p, p, p, p)
            }
        }

        override fun setupView(view: TextView, item: ResolveInfo) {
            view.text = item.activityInfo.applicationInfo.loadLabel(context.packageManager)
            // The app icon is placed above the label.
            view.setCompoundDrawablesWithIntrinsicBounds(
                null,
                item.activityInfo.applicationInfo.loadIcon(context.packageManager),
                null,
                null
            )
        }
    }
}
