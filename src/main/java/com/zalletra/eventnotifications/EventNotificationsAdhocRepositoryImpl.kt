package com.zalletra.eventnotifications

import org.koin.standalone.KoinComponent
import org.koin.standalone.inject

/**
 * Processes event notifications when a push says there are new ones, through the same sync the
 * event notifications repository runs on its own.
 */
class EventNotificationsAdhocRepositoryImpl : EventNotificationsAdhocRepository, KoinComponent {

    private val eventNotificationsRepository by inject<EventNotificationsRepository>()

    override fun processEventNotificationFromPush() {
        eventNotificationsRepository.syncEvents()
    }
}
