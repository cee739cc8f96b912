/*
 * Plain enumeration of view kinds with no fields or methods.
 */
package com.zalletra.screens.model

enum class ViewType {
    GENERIC_CONTENT,
    FORM,
    WEBVIEW,
    FACILITIES,
    CONTACTS,
    NEARBY,
    REQUESTS,
    ENTITY_INFO,
    PLACES,
    COLLECTIONS,
    EVENTS,
    GENERIC_EVENT,
    OUTLET,

    OTHER,

    MAP,


}
