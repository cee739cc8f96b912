/*
 * Builds the optional check-in settings from an entity's settings, returning null unless a tenant
 * is set and the "checkin_bguest" entry allows it.
 */
package com.zalletra.app

/**
 * Built from the entity's "checkin_bguest" additional config; null when that config is absent.
 */
data class CheckinBGuest(val prodServer: Boolean) {
    companion object {
        fun make(entitySettings: EntitySettingsStatus.EntitySettings): CheckinBGuest? {
            // Without a tenant there are no check-in settings, whatever the additional configs
            // hold.
            val noniusTenant = entitySettings.appConfig.noniusTenant ?: return null

            // A present key with a null or blank value gives an empty list, which still yields
            // settings; an absent key gives null.
            val checkinBguest = if (entitySettings.additionalConfigs.containsKey("checkin_bguest"))
                (entitySettings.additionalConfigs["checkin_bguest"] as String?)?.trim()?.takeIf { it.isNotEmpty() }?.split(",") ?: emptyList()
            else
                null

            return checkinBguest?.run {
                // A "demo" flag blocks the settings unless the app runs in demo mode.
                if (contains("demo") && AppObservables.isDemo.not()) return null
                // For example, "staging,demo" in demo mode gives prodServer false.
                CheckinBGuest(prodServer = contains("staging").not())
            }
        }
    }
}
