/*
 * Maps app routes to intent builders for guest-assistant screens and returns null for any route it
 * does not handle.
 */
package com.zalletra.guestassistant

import android.content.Intent

import com.renleren.common.utils.Log
import com.zalletra.app.AppRoute
import com.zalletra.app.BasicRouting
import com.zalletra.app.IntentBuilder
import com.zalletra.app.RouteResolver
import com.zalletra.guestassistant.requests.RequestDetailsActivity

class GuestAssistantRouter : RouteResolver {

    /**
     * Each fixed route's builder is created on first use and then shared by every later lookup.
     */
    private val guestAssistantIB by lazy { IntentBuilder { GuestAssistantActivity.openIntent(it) } }
    private val requestsIB by lazy { IntentBuilder { GuestAssistantActivity.requestsIntent(it) } }
    private val notificationsIB by lazy { IntentBuilder { GuestAssistantActivity.notificationsIntent(it) } }

    override operator fun get(route: AppRoute): IntentBuilder? {
        Log.i("GuestAssistantRouter get route: $route")
        // Routes that carry an id are matched by type and get a new builder on every lookup; the
        // request-detail route passes its id as the r_id extra to RequestDetailsActivity.
        return when (route) {
            BasicRouting.GuestAssistant -> guestAssistantIB
            BasicRouting.GuestAssistantRequests -> requestsIB
            is BasicRouting.GuestAssistantRequest -> IntentBuilder { GuestAssistantActivity.requestIntent(it, route.id) }
            BasicRouting.GuestAssistantNotifications -> notificationsIB
            is GuestAssistantRouting.RequestDetail -> IntentBuilder { Intent(it, RequestDetailsActivity::class.java).putExtra("r_id", route.requestId) }
            else -> null
        }
    }
}
