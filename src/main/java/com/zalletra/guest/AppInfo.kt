/*
 * Looks up facts about an app, by package name, through the PackageManager of CFApp's stored
 * context. Each property queries again on every read. A missing package gives null instead of an
 * exception.
 */
package com.zalletra.guest

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable

import com.renleren.common.CFApp

open class AppInfo(val packageName: String) {
    companion object {
        @JvmStatic
        fun isInstalled(packageName: String) = AppInfo(packageName).installed

        internal val context: Context get() =  CFApp.storedContext
        internal val packageManager: PackageManager get() = context.packageManager
    }
    val packageInfo: PackageInfo?
        get() = try {
            packageManager.getPackageInfo(packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }

    val appInfo: ApplicationInfo?
        get() = try {
            packageManager.getApplicationInfo(packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }

    val installedVersion: Int? get() = packageInfo?.versionCode
    val installedVersionName: String? get() = packageInfo?.versionName
    val launchIntent: Intent? get() = packageManager.getLaunchIntentForPackage(packageName)

    /**
     * A package counts if it has either a launch intent or application info, so apps with no
     * launcher activity still count.
     */
    val installed: Boolean get() = launchIntent != null ||appInfo != null

    val icon: Drawable? get() = appInfo?.loadIcon(packageManager)
    fun getName(): String? = appInfo?.loadLabel(packageManager)?.toString()
    /**
     * nonLocalizedLabel is null when the label comes from a resource, so this can be null for an
     * installed app.
     */
    fun getEnglishName(): String? = appInfo?.nonLocalizedLabel?.toString()

    override fun toString(): String {
        return "AppInfo[$packageName]"
    }
}
