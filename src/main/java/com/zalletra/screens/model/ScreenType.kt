package com.zalletra.screens.model

/**
 * Codes match entry names exactly, so renaming an entry changes which code maps to it.
 */
enum class ScreenType {
    Unknown,
    ENTITY,
    PLACES,
    COLLECTIONS,
    EVENTS,
    ENTITIES_BY_CITY,
    HOTEL,
    LOCAL_EXPERT,
    NEWS,
    FLIGHTS,
    WEATHER,
    GROUPMEMBERS,

    Other;


    companion object {
        /** A null code gives [Other], a code that matches no entry gives [Unknown]. */
        @Suppress("EXPERIMENTAL_API_USAGE_ERROR")
        @JvmStatic
        fun fromCode(code: String?) = runCatching {
            // valueOf is case-sensitive, so "entity" fails and gives Unknown.
            code?.let { valueOf(it) } ?: Other
        }.getOrElse { Unknown }
    }
}
