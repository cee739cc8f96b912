/*
 * Decides from entity settings whether the TV feature is on. It yields Enabled with a host, an
 * optional Wi-Fi list and a power-on flag, or else the Disabled singleton.
 */
package com.zalletra.app

sealed class TvConfig {
    data class Enabled(val host: String, val requireWiFi: List<String>? = null, val supportsPowerOn: Boolean? = false) : TvConfig()
    object Disabled : TvConfig() {
        override fun toString() = "TvConfig.Disabled"
    }

    companion object {
        /**
         * Returns Disabled when hasTv is not true, when the host is blank after trimming, or when
         * "tv_demo" is present outside demo mode.
         */
        fun make(entitySettings: EntitySettingsStatus.EntitySettings): TvConfig {
            if (entitySettings.appConfig.hasTv != true) return TvConfig.Disabled
            val host = entitySettings.appConfig.backendNonius?.trim()?.takeIf(String::isNotEmpty) ?: return TvConfig.Disabled
            if ("tv_demo" in entitySettings.additionalConfigs && !AppObservables.isDemo) return TvConfig.Disabled
            // The mere presence of either key turns power-on support on; their values are ignored.
            val supportsPowerOn: Boolean? = "tv_power_on" in entitySettings.additionalConfigs || "supportsPowerOn" in entitySettings.additionalConfigs
            // The snake_case key wins over the camelCase one; " a, b " becomes ["a", " b"],
            // because the parts are not trimmed.
            val requireWifi = (entitySettings.additionalConfigs["backend_nonius_requires_wifi"] ?: entitySettings.additionalConfigs["backendNoniusRequiresWiFi"])?.trim()?.takeIf(String::isNotEmpty)?.split(",")
            return TvConfig.Enabled(host, requireWifi, supportsPowerOn)
        }
    }
}
