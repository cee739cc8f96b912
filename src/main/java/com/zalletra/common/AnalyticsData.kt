package com.zalletra.common

/**
 * Describes the user to analytics: the user id and the user properties.
 */
data class AnalyticsData(val userId: String?, val otherStuff: Map<AnalyticsProperty, Any?> = emptyMap())
