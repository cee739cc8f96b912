package com.zalletra.services

import pt.beware.common.TranslationsJSON

/**
 * The answer of the configuration request (`appbaseconfig`): the configuration and the
 * translations of its texts.
 */
data class ConfigurationData(
        val configuration: ConfigurationJson = ConfigurationJson(),
        val translations: TranslationsJSON = TranslationsJSON()
)
