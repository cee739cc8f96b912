/*
 * Turns the configured app screens into home menu entries. The builder reads the screen list from
 * a Configuration, which by default comes from ConfigurationManager and is force-unwrapped, so a
 * missing configuration throws at construction. It sorts the screens by displayOrder, keeps only
 * the types in a chosen set and maps each one through toHomeMenu. Helpers in the companion work
 * out each entry's default drawable, its stay requirement, its route string and an Intent carrying
 * the screen id. get and getWithEntityScreens differ only in whether ENTITY screens pass the
 * filter.
 */
package com.zalletra.home

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.zalletra.R
import com.zalletra.collections.CollectionListActivity
import com.zalletra.content.EntityDetailActivity
import com.zalletra.events.AgendaActivity
import com.zalletra.localExpert.LocalExpertActivity
import com.zalletra.news.FlightsIntegration
import com.zalletra.news.NewsIntegration
import com.zalletra.places.PlacesActivity
import com.zalletra.screens.GenericActivity
import com.zalletra.screens.model.AppScreen
import com.zalletra.screens.model.ScreenType
import com.zalletra.screens.model.ViewType
import com.zalletra.services.Configuration
import com.zalletra.services.ConfigurationManager
import java.util.EnumSet

class HomeMenuItemBuilder(
    val context: Context,
    val config: Configuration = ConfigurationManager.getConfiguration()!!
) {
    /**
     * Types that get() lets through; ENTITY, ENTITIES_BY_CITY, HOTEL and Unknown screens are
     * dropped here.
     */
    private val supportedScreenTypes = EnumSet.of(
        ScreenType.PLACES,
        ScreenType.COLLECTIONS,
        ScreenType.EVENTS,
        ScreenType.LOCAL_EXPERT,
        ScreenType.NEWS,
        ScreenType.FLIGHTS,
        ScreenType.WEATHER,
        ScreenType.GROUPMEMBERS,
        ScreenType.Other
    )

    /**
     * This set differs from supportedScreenTypes only by ENTITY, so get() drops entity screens and
     * getWithEntityScreens() keeps them.
     */
    private val newSupportedScreenTypes = EnumSet.of(
        ScreenType.ENTITY,
        ScreenType.PLACES,
        ScreenType.COLLECTIONS,
        ScreenType.EVENTS,
        ScreenType.LOCAL_EXPERT,
        ScreenType.NEWS,
        ScreenType.FLIGHTS,
        ScreenType.WEATHER,
        ScreenType.GROUPMEMBERS,
        ScreenType.Other
    )

    fun get(): List<HomeMenuItem> {
        // Sorting happens before filtering, and sortedBy is stable, so screens with equal
        // displayOrder keep their configured order.
        return config.screens.toHomeMenuItems(supportedScreenTypes, context)
    }

    fun getWithEntityScreens(): List<HomeMenuItem> {
        return config.screens.toHomeMenuItems(newSupportedScreenTypes, context)
    }


    companion object {
        private val TAG = HomeMenuItemBuilder::class.simpleName

        //region toHomeMenuItem

        private fun List<AppScreen>.toHomeMenuItems(
            supportedScreenTypes: EnumSet<ScreenType>,
            context: Context
        ): List<HomeMenuItem> = this.sortedBy { it.displayOrder }
            .asSequence()
            .filter { it.type in supportedScreenTypes }
            .map { it.toHomeMenu(context) }
            .toList()

        //endregion


        internal fun AppScreen.toHomeMenu(context: Context): HomeMenuItem {
            // intent may be null, as it is for WEATHER and GROUPMEMBERS screens, so callers must
            // handle entries that open no Activity.
            return HomeMenuItem(
                name = name,
                screenType = type,
                defaultImage = type.getDefaultImage(),
                imageUrl = image,
                requireStayToOpen = getRequireStayToOpen(this),
                intent = getIntent(this, context),
                header = header,
                icon = icon,
                flutterRoute = getFlutterRoute(this),
                screenId = id,

            )
        }

        // Outlet screens route to their URL; screens with a map route to the screen page.
        private fun getFlutterRoute(appScreen: AppScreen): String? {
            // Only the first view is checked: with views [OUTLET, MAP], the OUTLET URL is returned
            // and the MAP branch is never reached.
            if(appScreen.views.size>0 && appScreen.views.first().type == ViewType.OUTLET ) {
                return appScreen.views.first().webViewURL
            }
            // For example, a screen with id 7 that has any MAP view, and whose first view is not
            // OUTLET, gets the route "/screen/7".
            if(appScreen.views.size>0 && appScreen.views.any{ it.type == ViewType.MAP}) {
                return "/screen/${appScreen.id}"
            }

            return null
        }

        private fun getRequireStayToOpen(appScreen: AppScreen): Boolean {
            // The screen-level flag short-circuits, so the views are only checked when it is
            // false.
            if (appScreen.requireStayToOpen) {
                return true
            }
            // For ENTITY screens a view counts only if it is also an active tab, so a
            // stay-requiring view on an inactive tab is ignored. A screen with no views yields
            // false.
            if (appScreen.type == ScreenType.ENTITY) {
                appScreen.views.forEach { appView ->
                    if (appView.activateTab() && appView.requireStayToOpenWebView()) {
                        return true
                    }
                }
            } else {
                appScreen.views.forEach { appView ->
                    if (appView.requireStayToOpenWebView()) {
                        return true
                    }
                }
            }
            return false
        }

        private fun getIntent(screen: AppScreen, context: Context): Intent? {
            // The when must cover every ScreenType, so adding an enum value requires a branch
            // here.
            return when (screen.type) {
                ScreenType.ENTITY -> Intent(context, EntityDetailActivity::class.java)
                ScreenType.PLACES -> Intent(context, PlacesActivity::class.java)
                ScreenType.COLLECTIONS -> Intent(context, CollectionListActivity::class.java)

                ScreenType.EVENTS -> Intent(context, AgendaActivity::class.java)

                ScreenType.LOCAL_EXPERT -> Intent(context, LocalExpertActivity::class.java)

                ScreenType.NEWS -> NewsIntegration.intent(context)

                ScreenType.FLIGHTS -> FlightsIntegration.intent(context)

                ScreenType.WEATHER,
                ScreenType.GROUPMEMBERS,
                ScreenType.ENTITIES_BY_CITY,
                ScreenType.HOTEL,
                ScreenType.Unknown -> null

                // Other screens open the browser only when openInBrowserIntent yields an Intent.
                // Otherwise they fall back to GenericActivity, so this branch is never null.
                ScreenType.Other -> openInBrowserIntent(screen) ?: Intent(context, GenericActivity::class.java)
            }?.also {
                // SCREEN_ID is attached only to non-null intents, including the external browser
                // Intent.
                it.putExtra("SCREEN_ID", screen.id)
            }
        }

        private fun openInBrowserIntent(screen: AppScreen): Intent? {
            // singleOrNull gives null for zero or several views, so a screen with two views never
            // opens in the browser even if one is a flagged WEBVIEW. A null openInBrowser counts
            // as not set.
            return screen.views.singleOrNull().let {
                if (it?.type == ViewType.WEBVIEW && it.openInBrowser == true) {
                    it
                } else null
            }?.webViewURL?.trim()?.let {
                // The URL is trimmed before parsing so that surrounding whitespace does not end up
                // in the Uri.
                Intent(Intent.ACTION_VIEW, Uri.parse(it))
            }
        }

        private fun ScreenType.getDefaultImage() : Int? {
            // Only PLACES, COLLECTIONS and EVENTS have a bundled fallback drawable; every other
            // type gets null.
            return when(this) {
                ScreenType.PLACES -> R.drawable.pontos_de_interesse
                ScreenType.COLLECTIONS -> R.drawable.rotas
                ScreenType.EVENTS -> R.drawable.eventos
                else -> null
            }
        }
    }

}
