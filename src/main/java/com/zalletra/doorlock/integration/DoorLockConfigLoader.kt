/*
 * Builds the door lock configuration from entity settings by reading the enable flag, the backend
 * URL, the tenant and the optional dormakaba credentials and server URL. It always emits one
 * config through an RxJava Single and falls back to Disabled.
 */
package com.zalletra.doorlock.integration

import com.zalletra.app.DormakabaCredentials
import com.zalletra.app.EntitySettingsStatus
import io.reactivex.Single

object DoorLockConfigLoader {

    fun loadConfig(entitySettings: EntitySettingsStatus.EntitySettings): Single<DoorLockConfig> {

        val enabled = entitySettings.appConfig.hasDoorLock == true
        // The doorlock_url entry wins over backendNonius, and blank values count as absent, so "
        // " falls through to the fallback.
        val url = (entitySettings.additionalConfigs["doorlock_url"] as String?)?.trim()?.let { if (!it.isEmpty()) it else null } ?: entitySettings.appConfig.backendNonius?.trim()?.let { if (!it.isEmpty()) it else null }
        val tenant = entitySettings.appConfig.noniusTenant

        // dormakaba_auth: [__user_id int__ _space_ __connector_id string__ _space_ __refresh_token_id string__]
        val dormakabaCredentials = (entitySettings.additionalConfigs["dormakaba_auth"] as String?)?.trim()?.let { if (it.isNotEmpty()) it.split(" ") else null }?.let { parts ->
            if (parts.size == 3) parts[0].toLongOrNull()?.let { userId -> DormakabaCredentials(userId, parts[1], parts[2]) } else null
        }
        // Trimmed, with an empty value treated as not set, like the URL.
        val dormakabaServerUrl = (entitySettings.additionalConfigs["dk_server_url"] as String?)?.trim()?.let { if (!it.isEmpty()) it else null }

        // Single.just receives the result of the elvis, so a false flag, a missing URL or tenant,
        // or a null from convertIfOk each become Disabled instead of a null emission.
        return Single.just(
            if (!enabled || url == null || tenant == null) null else {
                BackendDoorLockConfigJSON(
                    enabled = enabled,
                    url = url,
                    tenant = tenant,
                    dormakabaCredentials = dormakabaCredentials,
                    dormakabaServerUrl = dormakabaServerUrl
                ).convertIfOk()
            } ?: DoorLockConfig.Disabled
        )
    }
}
