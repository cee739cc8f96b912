package com.zalletra.services

/**
 * The mobile application part of the configuration: its id, colours (hex strings) and images.
 */
data class ConfigurationApplication(
        val id: Int = 0,
        val hexBackground: String? = null,
        val hexMain: String? = null,
        val hexMainText: String? = null,
        val hexSecondary: String? = null,
        val hexSubtitle: String? = null,
        val hexInactive: String? = null,
        val multimediaBackground: String? = null,
        val multimediaSplashScreen: String? = null
)
