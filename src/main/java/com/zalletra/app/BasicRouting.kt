package com.zalletra.app

/**
 * The routes every app knows. Routes without data are objects (matched by equality); routes
 * carrying an id are classes (matched by type).
 */
sealed class BasicRouting : AppRoute {
    object Home : BasicRouting()
    object Sync : BasicRouting()
    object Settings : BasicRouting()
    object UserProfile : BasicRouting()
    object GuestAssistant : BasicRouting()
    object GuestAssistantRequests : BasicRouting()
    object GuestAssistantNotifications : BasicRouting()
    data class GuestAssistantRequest(val id: Long) : BasicRouting()
    data class ScreenById(val id: Int) : BasicRouting()
}
