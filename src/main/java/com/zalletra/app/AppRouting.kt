/*
 * Routes for entity detail and for opening a given AppScreen.
 */
package com.zalletra.app

import com.zalletra.screens.model.AppScreen

object AppRouting {

    object Entity : AppRoute

    /** uses [ Router.getSingleScreenIntent ] */
    class Screen(val screen: AppScreen) : AppRoute
}
