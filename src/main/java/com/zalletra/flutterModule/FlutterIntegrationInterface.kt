package com.zalletra.flutterModule

import android.content.Intent
import com.zalletra.app.EntityConfig
import io.reactivex.Completable

/**
 * The Flutter part of the app: screens opened by route, and the app configuration they read.
 */
interface FlutterIntegrationInterface {

    /** Intent that opens the Flutter screen at [route], e.g. "/weather". */
    fun flutterRouteIntent(route: String): Intent

    /** Hands the loaded entity configuration to the Flutter side. */
    fun refreshConfig(loaded: EntityConfig.Status.Loaded): Completable
}
