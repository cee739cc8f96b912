package com.zalletra.app

import com.zalletra.api.AppConfigurationDTO

/**
 * The entity's app settings: not loaded yet, or loaded with the server's configuration and its
 * additional configs read into a map.
 */
sealed class EntitySettingsStatus {

    object NotLoaded : EntitySettingsStatus() {
        override fun toString() = "EntitySettingsStatus.NotLoaded"
    }

    data class EntitySettings(val appConfig: AppConfigurationDTO) : EntitySettingsStatus() {
        /**
         * The additional configs, one `key=value` a line. A key standing alone (no `=`) is
         * present with a null value; values are kept as written.
         */
        val additionalConfigs: Map<String, String?> by lazy { parseAdditionalConfigs(appConfig.additionalConfigs) }

        /** AR is switched off by the `disable_ar` config. */
        val disableAR: Boolean get() = additionalConfigs.containsKey("disable_ar")

        /**
         * For a group: which group member (its app id) each Pestana hotel id belongs to, from the
         * "your_stays" (or "yourStays") config written as `pesId:appId` entries separated by commas.
         * Entries without an app id are left out.
         */
        val yourStaysPesId2GroupMembers: Map<String, String> by lazy {
            (additionalConfigs["your_stays"] ?: additionalConfigs["yourStays"]).orEmpty()
                    .split(",")
                    .mapNotNull { entry ->
                        val parts = entry.split(":", "=", limit = 2).map { it.trim() }
                        if (parts.size == 2 && parts[0].isNotEmpty() && parts[1].isNotEmpty()) parts[0] to parts[1] else null
                    }
                    .toMap()
        }
    }

    companion object {
        fun parseAdditionalConfigs(text: String?): Map<String, String?> {
            if (text.isNullOrBlank()) return emptyMap()
            val map = LinkedHashMap<String, String?>()
            for (line in text.lines()) {
                if (line.isBlank()) continue
                val index = line.indexOf('=')
                if (index < 0) {
                    map[line.trim()] = null
                } else {
                    map[line.substring(0, index).trim()] = line.substring(index + 1)
                }
            }
            return map
        }
    }
}
