/*
 * Syncs routes by logging the requested section codes and passing them, with the force flag, to
 * the shared RouteCore instance.
 */
package com.zalletra.interactors

import bolts.Task
import com.renleren.common.utils.Log
import pt.beware.RouteCore.Route
import pt.beware.RouteCore.RouteCore

class RouteInteractorImpl : RouteInteractor {

    companion object {
        private val TAG = RouteInteractorImpl::class.java.simpleName
    }

    override fun syncRoutes(appSectionCodeList: List<Route.AppSectionCode>, force: Boolean): Task<Void> {
        Log.d(TAG, "Sync routes")
        Log.d(TAG, "Route sync for: $appSectionCodeList")
        // No error handling or thread switching is added here; callers get RouteCore's task
        // unchanged.
        return RouteCore.getCore().syncRoutes(appSectionCodeList, force)
    }
}
