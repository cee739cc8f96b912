package com.renleren.common.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.Uri
import com.renleren.common.CFApp
import java.io.IOException

object NetworkingUtils {

    /** No network is connected. */
    class NotConnectedException : IOException("Not connected to a network")

    /** A network is connected but the server can't be reached. */
    class ServerUnavailableException @JvmOverloads constructor(cause: Throwable? = null) : IOException("Server unavailable", cause)

    /** True when the active network is connected (or connecting). */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun isConnectedToANetwork(): Boolean {
        val cm = CFApp.storedContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return cm.activeNetworkInfo?.isConnectedOrConnecting == true
    }

    /** For example "https://host/a/b/icon.png?x=1" gives "icon.png". Null for a null or empty URL. */
    @JvmStatic
    fun getLastSegmentOfURL(url: String?): String? =
        url?.takeIf { it.isNotEmpty() }?.let { Uri.parse(it).lastPathSegment ?: it.substringAfterLast('/') }
}
