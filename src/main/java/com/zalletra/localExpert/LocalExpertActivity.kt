/*
 * Specialises the collection list screen for local expert routes: it loads them from the local
 * store off the main thread and reports its own screen and list event to analytics.
 */
package com.zalletra.localExpert

import bolts.Task
import com.renleren.common.utils.Log
import com.zalletra.collections.CollectionListActivity
import com.zalletra.common.keys.StatisticConstants
import pt.beware.RouteCore.Route
import pt.beware.RouteCore.RouteCore

class LocalExpertActivity : CollectionListActivity() {

    // Routes
    // =============================================================================================

    override fun getRoutes(): Task<List<Route>> {
        Log.d(TAG, "Get routes from DB")

        // The read runs as a background task so the UI thread is not blocked, and routes without
        // stops are filtered out before the list receives them.
        return Task.callInBackground {
            CollectionListActivity.removeRoutesWithNoStops(RouteCore.getLocalExpertRoutes())
        }
    }

    // Analytics
    // =============================================================================================

    override fun onStartAnalytics() {
        StatisticConstants.analytics.screen(this, "LOCAL_EXPERT_SCREEN")
        StatisticConstants.analytics.event("LOCAL_EXPERT", "LIST", null)
    }
}
