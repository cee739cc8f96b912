package com.zalletra.services

import com.zalletra.screens.model.AppScreen

/**
 * Root configuration model for JSON parsing.
 */
data class ConfigurationJson(
    val entity: ConfigurationEntity = ConfigurationEntity(),
    val mobileApplication: ConfigurationApplication = ConfigurationApplication(),
    val screens: List<AppScreen> = emptyList(),
    val requestTypes: List<RequestType> = emptyList(),
    val ratingTypes: List<RatingTypes> = emptyList(),
    val availableLanguages: List<String> = emptyList()
)
