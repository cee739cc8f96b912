/*
 * Resolves screen and view definitions from bundle extras and writes the ids that later lookups
 * read back. A "SCREEN_ID" of -2 means the screen object travels under "CUSTOM_SCREEN", -1 means
 * none, and any other id is looked up in the loaded configuration. getAppView builds on
 * getAppScreen, whereas appViewFromBundle reads the keys appViewToBundle writes and throws instead
 * of returning null.
 */
package com.zalletra.util

import android.content.Intent
import android.os.Bundle
import androidx.core.os.bundleOf
import com.renleren.common.utils.Log
import com.zalletra.screens.model.AppScreen
import com.zalletra.screens.model.AppView
import com.zalletra.services.ConfigurationManager

object AppViewHelpers {
    @JvmStatic
    var TAG = AppViewHelpers::class.java.simpleName

    /** Marker stored under "SCREEN_ID" when the screen itself is carried in the extras. */
    @JvmStatic
    private val IS_CUSTOM_SCREEN = -2

    @JvmStatic
    fun getAppScreen(bundle: Bundle?): AppScreen? {
        if (bundle == null) return null
        val id = bundle.getInt("SCREEN_ID", -1)

        // Custom Screen
        if (id == IS_CUSTOM_SCREEN) return bundle.getSerializable("CUSTOM_SCREEN") as AppScreen

        if (id == -1) {
            Log.w("getAppScreen", "Extra 'SCREEN_ID' doesn't exist!")
            return null
        }

        // Assumes the configuration is already loaded; if getConfiguration returns null, the !!
        // throws.
        val screen = ConfigurationManager.getConfiguration()!!.getScreen(id)
        if (screen == null) {
            Log.w("getAppScreen", "Screen with ID $id was not found!")
            return null
        }

        return screen
    }

    @JvmStatic
    fun getAppScreenName(bundle: Bundle): String? = getAppScreen(bundle)?.name

    @JvmStatic
    fun setAppScreenCustom(intent: Intent, screen: AppScreen): Intent =
            intent.putExtra("CUSTOM_SCREEN", screen).putExtra("SCREEN_ID", IS_CUSTOM_SCREEN)

    @JvmStatic
    fun getAppView(arguments: Bundle): AppView? {
        val screen = getAppScreen(arguments) ?: return null

        val viewId = arguments.getInt("VIEW_ID", -1)
        if (viewId == -1) {
            Log.w(TAG, "View ID is missing! Screen is $screen")
            return null
        }

        // For a custom screen the view comes from the carried object, not the configuration.
        return screen.getView(viewId)
    }

    @JvmStatic
    fun appViewToBundle(appView: AppView): Bundle = bundleOf("SCREEN_ID" to appView.screenId, "VIEW_ID" to appView.id)

    @JvmStatic
    fun appViewFromBundle(arguments: Bundle): AppView {
        val screenId = arguments.getInt("SCREEN_ID")
        val viewId = arguments.getInt("VIEW_ID")
        // getInt returns 0 for a missing key, so 0 counts as absent and ends in the exception
        // below.
        val view = if (screenId != 0 && viewId != 0) {
            ConfigurationManager.getConfiguration()!!.getView(screenId, viewId)
        } else {
            null
        }
        return view ?: throw RuntimeException("Can't get View!")
    }
}

// EXTENSIONS

fun Intent.setAppScreenExtra(screen: AppScreen): Intent = putExtra("SCREEN_ID", screen.id)
/**
 * Only the id is stored, so getAppScreen must find it in the configuration.
 */
fun Intent.setAppScreenExtra(screen: Int): Intent = putExtra("SCREEN_ID", screen)
