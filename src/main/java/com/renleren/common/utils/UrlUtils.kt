package com.renleren.common.utils

import android.webkit.URLUtil

fun String.fixMissingHttp(): String = if (!URLUtil.isNetworkUrl(this)) "http://$this" else this

object UrlUtils {

    /** Parses the string as a Uri. */
    fun String.toUri(): android.net.Uri = android.net.Uri.parse(this)

    /**
     * Whether some activity can start [intent]. With [defaultOnly] only activities that take
     * implicit intents (CATEGORY_DEFAULT) count, as startActivity requires.
     */
    @JvmStatic
    @JvmOverloads
    fun canHandleIntent(context: android.content.Context, intent: android.content.Intent, defaultOnly: Boolean = true): Boolean {
        if (intent.component != null) return true
        val flags = if (defaultOnly) android.content.pm.PackageManager.MATCH_DEFAULT_ONLY else 0
        return context.packageManager.queryIntentActivities(intent, flags).isNotEmpty()
    }

    /** Starts [intent], as a new task when [context] is not an activity. */
    @JvmStatic
    fun startIntent(context: android.content.Context, intent: android.content.Intent) {
        if (context !is android.app.Activity) intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /**
     * Starts [intent] if possible. With [checkFirst] it is started only when [canHandleIntent]
     * says so; either way a failing start returns false instead of throwing.
     */
    @JvmStatic
    @JvmOverloads
    fun tryStartIntent(context: android.content.Context, intent: android.content.Intent?, checkFirst: Boolean = true): Boolean {
        if (intent == null) return false
        if (checkFirst && !canHandleIntent(context, intent)) return false
        return try {
            startIntent(context, intent)
            true
        } catch (e: android.content.ActivityNotFoundException) {
            Log.w("UrlUtils", "No activity for $intent", e)
            false
        } catch (e: SecurityException) {
            Log.w("UrlUtils", "Not allowed to start $intent", e)
            false
        }
    }

    /**
     * Opens [url] with whatever handles it: `geo:` links through [com.renleren.common.utils.uris.Coordinates],
     * links with a scheme as they are, anything else as an http link. False for a blank url or
     * when nothing starts.
     */
    @JvmStatic
    fun tryAll(context: android.content.Context, url: String?): Boolean {
        val u = url?.trim()?.takeIf { it.isNotEmpty() } ?: return false
        if (u.startsWith("geo:")) return com.renleren.common.utils.uris.Coordinates.tryOpenUrl(context, u)
        val withScheme = if (android.net.Uri.parse(u).scheme.isNullOrEmpty()) u.fixMissingHttp() else u
        return tryStartIntent(context, android.content.Intent(android.content.Intent.ACTION_VIEW, withScheme.toUri()), false)
    }

    /**
     * The url without scheme, "www." and trailing slash, for showing:
     * "https://www.example.com/" gives "example.com". Null stays null.
     */
    @JvmStatic
    fun simplifyUrlForDisplay(url: String?): String? = url?.trim()
        ?.replaceFirst(Regex("^[a-zA-Z][a-zA-Z0-9+.-]*://"), "")
        ?.removePrefix("www.")
        ?.trimEnd('/')

    /**
     * Follows the redirects of [url] (up to 10) and gives the final address. Any failure gives
     * the address reached so far, so the result is always a url.
     */
    @JvmStatic
    fun tryUnfurlSingle(url: String): io.reactivex.Single<String> = io.reactivex.Single.fromCallable {
        var current = url
        try {
            for (i in 0 until 10) {
                val connection = java.net.URL(current).openConnection() as java.net.HttpURLConnection
                connection.instanceFollowRedirects = false
                connection.requestMethod = "HEAD"
                connection.connectTimeout = 10_000
                connection.readTimeout = 10_000
                val code = connection.responseCode
                val location = connection.getHeaderField("Location")
                connection.disconnect()
                if (code !in 300..399 || location == null) break
                current = java.net.URL(java.net.URL(current), location).toString()
            }
        } catch (e: java.io.IOException) {
            Log.w("UrlUtils", "Unfurl of $url stopped at $current", e)
        }
        current
    }.subscribeOn(io.reactivex.schedulers.Schedulers.io())
}
