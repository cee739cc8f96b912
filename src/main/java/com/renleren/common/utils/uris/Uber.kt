package com.renleren.common.utils.uris

import android.content.Context
import android.content.Intent
import android.location.Location
import com.renleren.common.utils.UrlUtils
import com.renleren.common.utils.UrlUtils.toUri
import java.net.URLEncoder

object Uber {
    val PKG = "com.ubercab"

    /**
     * Only builds the Intent and never starts it.
     */
    fun requestRide(context: Context, client_id: String, dropoff: Location?, dropoffName: String?): Intent {
        // Generate an Intent that will open the Uber app directly to the ride request screen for the requested route.
        var parameters = "?action=setPickup&pickup=my_location&client_id=$client_id"

        // Without a dropoff, only the pickup is set, and dropoffName is ignored even when given.
        if (dropoff != null) {
            parameters += "&dropoff[latitude]=${dropoff.latitude}&dropoff[longitude]=${dropoff.longitude}"
            // Only the nickname is URL-encoded; the coordinates are inserted as plain numbers.
            parameters += if (dropoffName != null) "&dropoff[nickname]=" + URLEncoder.encode(dropoffName, "UTF-8") else ""
        }
        val intent = Intent(Intent.ACTION_VIEW, ("uber://" + parameters).trim().toUri()).setPackage(PKG)
        // If the Uber app can't handle the Intent above, an Intent for the app's page in the Google Play store is returned.
        return if (UrlUtils.canHandleIntent(context, intent)) intent else GooglePlayUris.intentForPackage(PKG)
    }
}
