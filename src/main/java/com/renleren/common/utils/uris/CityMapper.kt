/*
 * Builds a view intent for directions to a location in the app whose package is PKG, falling back
 * to that app's store page when nothing handles it.
 */
package com.renleren.common.utils.uris

import android.content.Context
import android.content.Intent
import android.location.Location
import android.net.Uri
import com.renleren.common.utils.UrlUtils
import java.net.URLEncoder

/**
 * Builds intents for opening directions in CityMapper.
 */
object CityMapper {
    var PKG = "com.citymapper.app.release"

    fun directions(context: Context, location: Location, name: String?): Intent {
        // The destination name is URL-encoded and defaults to "Destination" when null; the
        // coordinates are written as latitude,longitude.
        val url = "citymapper://" + "directions?endcoord=${location.latitude},${location.longitude}&endname=${
                URLEncoder.encode(
                    name ?: "Destination",
                    "UTF-8"
                )
            }"
        Uri.parse(url.trim()).let {
            return Intent(Intent.ACTION_VIEW, it).apply {
                setPackage(PKG)
                return if (UrlUtils.canHandleIntent(context, this)) this else GooglePlayUris.intentForPackage(PKG)
            }
        }
    }
}
