/*
 * Declares one asynchronous operation that syncs routes for the given section codes.
 */
package com.zalletra.interactors

import bolts.Task
import pt.beware.RouteCore.Route

interface RouteInteractor {

    fun syncRoutes(appSectionCodeList: List<Route.AppSectionCode>, force: Boolean): Task<Void>
}
