/*
 * Declares one entry point for handling an event notification when a push arrives.
 */
package com.zalletra.eventnotifications

interface EventNotificationsAdhocRepository {
    fun processEventNotificationFromPush()
}
