package com.zalletra.api

/**
 * The home layouts an app configuration names; the constant names are the wire values of
 * AppConfigurationDTO.layout.
 */
enum class Layout {
    List,
    Sections
}
