package com.zalletra.app

/**
 * Loads the entity's app settings (`entities/{id}/config/app`) and hands them to
 * [EntityConfig.settingsChanged].
 */
interface EntitySettingsRepository {
    /** Whether settings were stored before, so they can be read without network. */
    val hasCache: Boolean

    /** Asks for the settings of the current entity to be loaded again. */
    fun refresh()
}
