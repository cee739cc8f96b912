/*
 * Binds both repositories as Koin singletons. The API client is built when the sync repository is
 * first resolved.
 */
package com.zalletra.eventnotifications

import org.koin.dsl.module.module

val eventNotificationsKoinModule = module {
    single<EventNotificationsRepository> { EventNotificationsRepositoryImpl(ApiEventNotifications()) }
    single<EventNotificationsAdhocRepository> { EventNotificationsAdhocRepositoryImpl() }
}
