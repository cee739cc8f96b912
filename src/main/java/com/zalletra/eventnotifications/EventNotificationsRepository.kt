/*
 * Declares the single sync operation that the implementation bound in the Koin module provides.
 */
package com.zalletra.eventnotifications

interface EventNotificationsRepository {
    fun syncEvents()
}
