/*
 * Handles skype: URIs. getUserUri builds one such as skype:user1?chat. tryOpenFromUrl returns
 * false for any other scheme, starts a view intent when the Skype package is installed, and
 * otherwise shows a dialog holding only the user part.
 */
package com.renleren.common.utils.uris

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import com.renleren.common.utils.UrlUtils
import com.renleren.common.utils.UrlUtils.toUri

object Skype {
    const val PKG = "com.skype.raider"

    @JvmStatic
    fun getUserUri(username: String, suffix: String = "chat") = "skype:$username?$suffix"

    fun tryOpenFromUrl(context: Context, url: String): Boolean {
        if (!url.startsWith("skype:")) return false
        if (isInstalled(context)) {
            val intent = Intent(Intent.ACTION_VIEW, url.trim().toUri())
            return UrlUtils.tryStartIntent(context, intent, false)
        } else {
            // Splitting with limit 2 keeps the text before the first ?, so skype:user1?chat shows
            // user1.
            AlertDialog.Builder(context).setTitle("Skype").setMessage(url.split('?', limit = 2)[0].removePrefix("skype:")).setPositiveButton("OK", null).show()
            return true
        }
    }

    fun isInstalled(context: Context): Boolean = try {
        context.packageManager.getPackageInfo(PKG, 0) != null
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}
