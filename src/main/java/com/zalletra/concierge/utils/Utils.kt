/*
 * Gathers stateless helpers for querying and wiping the local route database, formatting distances
 * and temperatures, and probing network and server reachability. The probes block on HTTP calls:
 * hasInternetAccess runs on its caller's thread, while isServiceAvailable moves its work into a
 * background task. deleteData clears the route tables inside one ORMLite transaction and then
 * removes the files under the route storage path.
 */
package com.zalletra.concierge.utils

import bolts.Task

import com.renleren.common.utils.Log
import com.renleren.common.utils.NetworkingUtils
import com.renleren.common.utils.UnitUtils
import com.zalletra.services.AppDatabaseHelper
import com.zalletra.services.EntityRepository
import com.j256.ormlite.misc.TransactionManager
import com.j256.ormlite.table.TableUtils

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale

import pt.beware.RouteCore.DatabaseHelper
import pt.beware.RouteCore.Event
import pt.beware.RouteCore.NearByPoint
import pt.beware.RouteCore.Point
import pt.beware.RouteCore.RatingPoints
import pt.beware.RouteCore.Route
import pt.beware.RouteCore.RoutePoint
import pt.beware.RouteCore.Sync.MySightApi

object Utils {
    /**
     * Loads both tables in full and keeps the points whose route's section code is one of the
     * given codes. A point with no route or no section code never matches, and passing no codes
     * returns an empty list.
     */
    fun getPointsOfAppSection(vararg codes: Route.AppSectionCode): List<Point> = (DatabaseHelper.getPointRuntimeDao().queryForAll() + DatabaseHelper.getRoutePointDao().queryForAll())
        .filter { codes.contains(it.route?.appSectionCode) }

    @JvmStatic
    fun distanceToText(distanceTo: Float?): String {
        // Null becomes an empty string, and toInt truncates toward zero, so 12.9 is formatted as
        // 12.
        return if (distanceTo != null) UnitUtils.stringForDistance(distanceTo.toInt()) else ""
    }

    private val TAG = Utils::class.java.simpleName

    private const val GENERATE_204 = "https://clients3.google.com/generate_204"

    /**
     * Returns true only when a network is connected and the probe gets back status 204 with an
     * empty body, so a page served in its place fails the check. It blocks for up to two seconds
     * to connect and two seconds to read, so it should run off the main thread.
     */
    fun hasInternetAccess(): Boolean {
        if (NetworkingUtils.isConnectedToANetwork()) {
            try {
                Log.d(iTAG, "Trying to reach $GENERATE_204")
                return with(URL(GENERATE_204).openConnection() as HttpURLConnection) {
                    setRequestProperty("User-Agent", "Android")
                    setRequestProperty("Connection", "close")
                    connectTimeout = 2000
                    readTimeout = 2000
                    connect()

                    responseCode == 204 && contentLength == 0
                }
            } catch (e: IOException) {
                Log.w(iTAG, "Error checking internet connection: ", e)
            }

        } else {
            Log.d(iTAG, "No network available!")
        }
        return false
    }

    /**
     * TAG is declared above, so it is already set when this string is built. If this line moved
     * above TAG, it would read a null TAG.
     */
    private val iTAG = Utils.TAG + ".InternetAccess"

    fun hasConciergeAndLog(): Boolean {
        // A missing entity counts as having no concierge.
        val hasInAppConcierge = EntityRepository.getEntity()?.hasInAppConcierge() ?: false
        Log.d(TAG, "Has concierge: $hasInAppConcierge")
        return hasInAppConcierge
    }


    /**
     * Lists with fewer than three items are all big. Otherwise, index 0 is big, and so is the last
     * index when it is odd. With size 4, indexes 0 and 3 are big. With size 5, only index 0 is
     * big, because the last index 4 is even.
     */
    fun isBigImageRequired(index: Int, size: Int): Boolean {
        return if ((size < 3) || index == 0) {
            true
        } else if ((index == size - 1 && index % 2 !== 0)) {
            true
        } else false

    }

    fun formatTemperature(value: Double?, system: UnitUtils.System): String {
        val string = String.format(Locale.US, "%.0fº%s", value, system.temperature())
        // Rounding with %.0f turns -0.3 into -0, so the leading minus is dropped to show 0
        // instead. Other negatives never start with -0.
        return string.let { if (it.startsWith("-0")) it.drop(1) else it }
    }

    /**
     * Sends a HEAD request to the API host and maps any status of 400 or above to false.
     * Exceptions from the connection are not caught, so they fault the returned task rather than
     * giving false.
     */
    fun isServiceAvailable(): Task<Boolean> = Task.callInBackground {
        val url = URL(MySightApi.Get().host)
        val urlConnect = url.openConnection() as HttpURLConnection
        urlConnect.requestMethod = "HEAD"
        val code = urlConnect.responseCode
        Log.d("AVAILABLE", "CODE: $code")
        if (code >= 400) {
            Log.d("AVAILABLE", "SERVER ERROR")
            return@callInBackground false
        }
        return@callInBackground true
    }


    fun deleteData() {
        val connectionSource = AppDatabaseHelper.Companion.getHelper().connectionSource
        // The six tables are cleared in one transaction, so a failure part way through rolls back
        // the clears already made. Returning null satisfies the Void callable.
        TransactionManager.callInTransaction<Void?>(connectionSource) {
            listOf(Route::class, Point::class, RoutePoint::class, Event::class, NearByPoint::class,
                RatingPoints::class).forEach {
                TableUtils.clearTable(connectionSource, it.java)
            }

            // If getFullPath returns null, the safe call skips the file deletion. The log line
            // below runs whether or not deletion succeeded.
            pt.beware.RouteCore.Utils.getFullPath("")?.deleteRecursively()
            Log.d("DELETE_DATA", "Data deleted")
            null
        }
    }
}
