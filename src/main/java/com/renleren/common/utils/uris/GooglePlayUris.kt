package com.renleren.common.utils.uris

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.renleren.common.utils.UrlUtils
import kotlin.jvm.JvmStatic

/**
 * Provides methods to create Intent for opening Google Play on the page of an app.
 */
object GooglePlayUris {

    /**
     * @param packageName name of package to try to open the page for
     */
    @JvmStatic
    fun intentForPackage(packageName: String): Intent {
        // NO_HISTORY keeps the store out of the back stack. NEW_DOCUMENT with MULTIPLE_TASK opens
        // it in a separate task each time.
        return Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")).addFlags(
                    Intent.FLAG_ACTIVITY_NO_HISTORY or
                            Intent.FLAG_ACTIVITY_NEW_DOCUMENT or
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                )
    }

    fun fallbackUrl(packageName: String) = "http://play.google.com/store/apps/details?id=$packageName"

    /**
     * @param context used to check if the `market://` URI can be handled
     * @param packageName name of package to open page for. It defaults to the package of the context.
     */
    fun tryOpenForPackage(context: Context, packageName: String = context.packageName) {

        // get an intent for it
        var intent = intentForPackage(packageName).let { i ->
            // if we can handle it return it
            if (UrlUtils.canHandleIntent(context, i, false)) i else null
        }

        // if we can't handle the `market://` anymore
        if (intent == null) // fallback to the normal one
            // No handler check is made for the web URL.
            intent = Intent(Intent.ACTION_VIEW, Uri.parse(fallbackUrl(packageName).trim()))

        // startActivity throws ActivityNotFoundException if no activity handles the chosen intent.
        context.startActivity(intent)
    }
}
