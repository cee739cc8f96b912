package com.zalletra.guestassistant

import com.zalletra.app.AppRoute

/**
 * Routes only the guest assistant resolves (see [GuestAssistantRouter]).
 */
sealed class GuestAssistantRouting : AppRoute {
    /** The detail (notes) of a request, by its local id. */
    data class RequestDetail(val requestId: Long) : GuestAssistantRouting()
}
