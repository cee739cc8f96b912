package com.zalletra.eventnotifications

/**
 * The updates the app posts on an event notification; sent by name.
 */
enum class EventNotificationUpdateType {
    Handled
}
