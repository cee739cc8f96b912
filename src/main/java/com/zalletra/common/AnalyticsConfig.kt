package com.zalletra.common

/**
 * Definitions the analytics back end is set up with: each name mapped to the id it is sent
 * under.
 */
data class AnalyticsConfig(val definitions: Map<String, String> = emptyMap())
