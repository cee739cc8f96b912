/*
 * Opens Instagram profiles. openProfile first targets the Instagram app with an /_u/ link and
 * falls back to the web URL from getUserUrl when nothing resolves it. tryOpenProfileFromURL pulls
 * the user name out of a profile URL and hands it to openProfile.
 */
package com.renleren.common.utils.uris

import android.content.Context
import android.content.Intent
import com.renleren.common.utils.UrlUtils
import com.renleren.common.utils.UrlUtils.toUri
import java.util.regex.Pattern

@Suppress("unused")
object Instagram {

    private val TAG = Instagram::class.java.simpleName

    const val PKG = "com.instagram.android"
    private const val IG_USER_NAME_URL = "https?://instagram\\.com/([^/]+)/?$"
    private val IG_USER_NAME_REGEX = Pattern.compile(IG_USER_NAME_URL)

    @JvmStatic
    fun openProfile(context: Context, userName: String) {
        val name = userName.removePrefix("@")
        var intent: Intent = Intent(Intent.ACTION_VIEW, "http://instagram.com/_u/$name".trim().toUri()).setPackage(PKG)
        // getUserUrl returns null only for a null argument, so the !! cannot fail here.
        if (!UrlUtils.canHandleIntent(context, intent)) intent = Intent(Intent.ACTION_VIEW, getUserUrl(name)!!.trim().toUri())
        UrlUtils.startIntent(context, intent)
    }

    @JvmStatic
    fun tryOpenProfileFromURL(context: Context, url: String?): Boolean {
        if (url == null) return false
        val matcher = IG_USER_NAME_REGEX.matcher(url)
        return if (matcher.matches()) {
            val userName = matcher.group(1)
            openProfile(context, userName)
            true
        } else false
    }

    @JvmStatic
    fun getUserUrl(username: String?) = username?.let { "http://instagram.com/${it.removePrefix("@")}" }
}
