package com.renleren.common.utils.uris

import android.content.Context
import android.content.Intent
import android.location.Location
import com.renleren.common.utils.UrlUtils
import com.renleren.common.utils.UrlUtils.toUri

object Waze {
    /**
     * This is mutable, so the app Intent and the Play Store fallback both use whatever value is
     * current at call time.
     */
    var PKG = "com.waze"


    fun directions(context: Context, location: Location, name: String): Intent {
        // Generate an Intent that will open the Waze app navigating to the given location.
        val parameters = "https://www.waze.com/ul?ll=${location.latitude},${location.longitude}&navigate=yes"
        // Restricted to the Waze package so a browser does not take the https link.
        val intent = Intent(Intent.ACTION_VIEW, parameters.trim().toUri()).setPackage(PKG)
        // If the Waze app can't handle the Intent above, an Intent for the app's page in the Google Play store is returned.
        return if (UrlUtils.canHandleIntent(context, intent)) intent else GooglePlayUris.intentForPackage(PKG)
    }
}
