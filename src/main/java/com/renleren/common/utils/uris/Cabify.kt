/*
 * Builds a view intent that asks the app with package PKG to start a journey from the current
 * location to an optional drop-off, falling back to that app's store page. The stops are built as
 * JSON and URL-encoded into the json query parameter of a custom-scheme URI.
 */
package com.renleren.common.utils.uris

import android.content.Context
import android.content.Intent
import android.location.Location
import android.net.Uri
import com.renleren.common.utils.Log
import com.renleren.common.utils.UrlUtils
import java.net.URLEncoder
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object Cabify {
    private val TAG = Cabify::class.java.simpleName
    const val PKG = "com.cabify.rider"

    fun requestRide(context: Context) = requestRide(context, null, null)

    fun requestRide(context: Context, dropoff: Location?) = requestRide(context, dropoff, null)

    /**
     * Falls back to the Play Store page of the app when the ride request can't be handled.
     */
    fun requestRide(context: Context, dropoff: Location? = null, dropoffName:String? = null): Intent {
        try {
            // With no drop-off, stops is ["current"]; with one, it is ["current",
            // {loc:{latitude,longitude}, name}], and name is added only when given.
            val dropoffJson = dropoff?.let {
                JSONObject().apply {
                    put("latitude", it.latitude)
                    put("longitude", it.longitude)
                }
            }

            val dropoffLoc = dropoffJson?.let {
                JSONObject().apply {
                    put("loc", it)
                    dropoffName?.let { name ->
                        put("name", name)
                    }
                }
            }

            val stops = JSONArray().apply {
                put("current")
                dropoffLoc?.let { put(it) }
            }

            val params = JSONObject().apply {
                put("stops", stops)
            }

            val urlParam = URLEncoder.encode(params.toString(), "UTF-8")
            val uriString = "cabify://cabify/journey?json=$urlParam"

            Log.i(TAG, uriString)

            val uri = Uri.parse(uriString.trim())
            val intent = Intent(Intent.ACTION_VIEW, uri).apply {
                setPackage(PKG)
                // This return exits requestRide itself, so the intent is kept only when some
                // activity can handle it.
                return if (UrlUtils.canHandleIntent(context, this)) this else GooglePlayUris.intentForPackage(PKG)
            }
        } catch (e: JSONException) {
            Log.w(TAG, e)
        }
        // Reached only when building the JSON throws a JSONException.
        return GooglePlayUris.intentForPackage(PKG)
    }
}
