package com.zalletra.screens

import pt.beware.RouteCore.UI.BaseRouteCoreGoogleMapBridge

/** Map options for the screen's map; null when the fragment has none. */
interface FragmentWithPoints {
    /**
     * Defaults to null, so fragments without a map need not override.
     */
    val mapOptions: BaseRouteCoreGoogleMapBridge.RCMapOptions? get() = null
}
