/*
 * Checks whether Google Play services can be used on the device and, when they cannot, shows the
 * library's error dialog so the user can resolve the problem.
 */
package com.renleren.common.utils

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

object GooglePlay {
    private val TAG = GooglePlay::class.java.simpleName

    @JvmStatic
    fun isAvailable(context: Context): Boolean {
        val googlePlayServicesAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)
        // An update-required status only logs a warning; it still counts as unavailable because it
        // differs from SUCCESS.
        if (googlePlayServicesAvailable == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
            Log.w(TAG, "Google Play Services needs update!")
        }
        return googlePlayServicesAvailable == ConnectionResult.SUCCESS
    }

    @JvmStatic
    fun displayGooglePlayInstallerDialog(context: FragmentActivity) {
        val googleAPI = GoogleApiAvailability.getInstance()
        val result = googleAPI.isGooglePlayServicesAvailable(context)
        if (result != ConnectionResult.SUCCESS) {
            googleAPI.showErrorDialogFragment(context, result, 123)
        }
    }
}
