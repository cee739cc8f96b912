package com.zalletra.services

/**
 * Entity data model of the configuration.
 */
data class ConfigurationEntity(
    val id: Int = 0,
    val nameCode: String? = null,
    val descriptionCode: String? = null,
    val entityTypeId: Int = 0,
    val logoBC: String? = null,
    val logoSC: String? = null
)
