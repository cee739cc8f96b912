/*
 * Names the four kinds of event notification: room update, checkout-date update, checkout and
 * checkin.
 */
package com.zalletra.eventnotifications

enum class EventNotificationType {
    UpdateRoom,
    UpdateCheckoutDate,
    Checkout,
    Checkin,
}
