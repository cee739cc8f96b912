/*
 * Lets the user pick an app for directions to a coordinate. getInfos lists the activities that
 * resolve the coordinate URL, and open launches Google Maps straight away when it is the only
 * match. In every other case the constructor shows a two-column grid dialog of the handlers. A tap
 * builds a geo: intent bound to the chosen package, starts it and dismisses the dialog.
 */
package com.renleren.common.utils.uris

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.view.View
import android.widget.AdapterView
import android.widget.GridView
import com.renleren.common.utils.ImageUtils
import com.renleren.common.utils.UrlUtils
import com.renleren.common.utils.UrlUtils.toUri
import kotlin.math.roundToInt

/**
 * Opens an AlertDialog with the available directions starters.
 *
 * Through [open], if Google Maps is the only one, it is opened directly.
 */
class OpenDirections @JvmOverloads constructor(private val context: Context, private val name: String, private val lat: Double, private val lng: Double, private val infos: List<ResolveInfo> = getInfos(context, lat, lng)) : AdapterView.OnItemClickListener {

    private val dialog: AlertDialog?

    companion object {
        const val GOOGLE_MAPS_PKG = "com.google.android.apps.maps"

        @JvmStatic
        fun open(context: Context, name: String, lat: Double, lng: Double) {
            val infos = getInfos(context, lat, lng)
            if (infos.size == 1 && GOOGLE_MAPS_PKG == infos[0].activityInfo.packageName) {
                Coordinates.tryOpenUrl(context, "geo:0,0?q=${Coordinates.buildQuery(name, lat, lng)}")
            } else OpenDirections(context, name, lat, lng, infos)
        }

        fun getInfos(context: Context, lat: Double, lng: Double): MutableList<ResolveInfo> = context.packageManager.queryIntentActivities(Intent(Intent.ACTION_VIEW, Coordinates.urlForCoordinates(lat, lng).trim().toUri()), 0)
    }

    init {
        val view: View = GridView(context).apply {
            (10 * ImageUtils.density).roundToInt().let { setPadding(it, it, it, it) }
            numColumns = 2
            // Sizes are scaled by ImageUtils.density, so at 3.0 each column is 270 px wide and the
            // padding above is 30 px.
            columnWidth = (90 * ImageUtils.density).roundToInt()
            adapter = Coordinates.ShareIntentListAdapter(context, infos)
            onItemClickListener = this@OpenDirections
        }
        // The dialog is shown from the constructor, so creating an instance is enough, and open
        // discards it.
        dialog = AlertDialog.Builder(context).setView(view).show()
    }

    override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        val pkg = infos[position].activityInfo.packageName

        // Google Maps gets a geo:0,0?q= query built from the name and coordinates, so the place
        // carries a label. Other apps get a bare geo:lat,lng, such as geo:48.85,2.35.
        val url: String = if (pkg == GOOGLE_MAPS_PKG) "geo:0,0?q=${Coordinates.buildQuery(name, lat, lng)}"
        else "geo:%s,%s".format(lat, lng)

        val intent = Intent(Intent.ACTION_VIEW, url.trim().toUri()).setPackage(pkg)

        UrlUtils.startIntent(context, intent)

        // Dismissing after the start call closes the dialog whichever app was picked.
        dismiss()
    }

    private fun dismiss() {
        dialog?.dismiss()
    }
}
