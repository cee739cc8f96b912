/*
 * Maps app routes to IntentBuilder lambdas that build an Intent only when given a Context. get
 * picks a builder by the route's class. For ScreenById it looks up the screen and maps its
 * ScreenType through getIntent, falling back to Router.getSingleScreenIntent when the lookup or
 * the mapping gives null. Screens of type Other can become an external ACTION_VIEW intent through
 * openInBrowserIntent. Any other route gets a builder that shows a toast and returns an empty
 * Intent.
 */
package com.zalletra.app

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast

import com.zalletra.collections.CollectionListActivity
import com.zalletra.concierge.views.ProfileActivity2
import com.zalletra.content.EntityDetailActivity
import com.zalletra.events.AgendaActivity
import com.zalletra.flutterModule.FlutterIntegrationInterface
import com.zalletra.home.HomeActivity
import com.zalletra.localExpert.LocalExpertActivity
import com.zalletra.news.NewsIntegration
import com.zalletra.places.PlacesActivity
import com.zalletra.screens.GenericActivity
import com.zalletra.screens.model.AppScreen
import com.zalletra.screens.model.ScreenType
import com.zalletra.screens.model.ViewType
import com.zalletra.settings.SettingsActivity

class AppRouter : RouteResolver {

    private fun getIntent(screen: AppScreen, context: Context): Intent? {
        // The when has no else and is used as a value, so every ScreenType needs a branch or the
        // code won't compile. Only non-null results get the SCREEN_ID extra; null branches skip it
        // through the safe call.
        return when (screen.type) {
            ScreenType.ENTITIES_BY_CITY -> null
            ScreenType.ENTITY -> Intent(context, EntityDetailActivity::class.java)
            ScreenType.PLACES -> Intent(context, PlacesActivity::class.java)
            ScreenType.COLLECTIONS -> Intent(context, CollectionListActivity::class.java)
            ScreenType.GROUPMEMBERS -> null
            ScreenType.HOTEL -> null
            ScreenType.EVENTS -> Intent(context, AgendaActivity::class.java)
            ScreenType.LOCAL_EXPERT -> Intent(context, LocalExpertActivity::class.java)
            ScreenType.NEWS -> NewsIntegration.intent(context)
            // The FlutterIntegrationInterface is fetched from Koin on every call, and each Flutter
            // screen is chosen by a fixed route path.
            ScreenType.FLIGHTS -> koinContext.get<FlutterIntegrationInterface>().flutterRouteIntent("/flights")
            ScreenType.WEATHER -> koinContext.get<FlutterIntegrationInterface>().flutterRouteIntent("/weather")
            // Example: a single webview with openInBrowser true but URL "  " gives null here and
            // opens GenericActivity instead.
            ScreenType.Other -> openInBrowserIntent(screen) ?: Intent(context, GenericActivity::class.java)
            ScreenType.Unknown -> null
        }?.putExtra("SCREEN_ID", screen.id)
    }

    /** Only a screen whose single view is a web view flagged to open in the browser gets an external intent. */
    private fun openInBrowserIntent(screen: AppScreen): Intent? {
        // singleOrNull gives null for zero views or for more than one, so a screen with two
        // webviews never opens in the browser. A null openInBrowser counts as false.
        return if (screen.views.singleOrNull()?.takeIf { it.type == ViewType.WEBVIEW && it.openInBrowser == true } != null) {
            // A missing URL or one that trims to blank gives null and falls
            // back.
            screen.views.singleOrNull()?.webViewURL?.trim()?.takeIf { it.isNotEmpty() }?.let {
                Intent(Intent.ACTION_VIEW, Uri.parse(it));
            }
        } else {
            null
        }
    }

    /**
     * The result is never null, even for unknown routes, so AppRouteResolver.get stops at this
     * resolver whenever it reaches it.
     */
    override fun get(route: AppRoute): IntentBuilder = when (route) {
        is BasicRouting.Home -> IntentBuilder { context ->
            Intent(context, HomeActivity::class.java).setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        }
        is BasicRouting.Sync -> IntentBuilder { context ->
            Intent(context, SplashScreen::class.java).also {
                // NEW_TASK lets a non-activity context start the splash screen, and CLEAR_TOP
                // closes any activities above an existing instance of it.
                it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
        }

        is BasicRouting.Settings -> IntentBuilder { context -> Intent(context, SettingsActivity::class.java) }
        is BasicRouting.UserProfile -> IntentBuilder { context -> Intent(context, ProfileActivity2::class.java) }
        is BasicRouting.ScreenById -> IntentBuilder { context ->
            Router.getSingleScreen(route.id)?.let { getIntent(it, context) } ?: Router.getSingleScreenIntent(context, route.id)
        }

        is AppRouting.Entity -> IntentBuilder { context -> Intent(context, EntityDetailActivity::class.java) }
        is AppRouting.Screen -> IntentBuilder { context -> Router.getSingleScreenIntent(context, route.screen) }
        else -> {
            // The toast appears when the builder runs, not when get is called. For
            // "com.zalletra.app.BasicRouting$X" it shows "app.BasicRouting$X".
            IntentBuilder { context ->
                Toast.makeText(context, "Can't resolve route ${route::class.java.name.split(".").takeLast(2).joinToString(".")}", Toast.LENGTH_SHORT).show()
                // Callers still get an Intent, but it has no component or action.
                Intent()
            }
        }
    }
}
