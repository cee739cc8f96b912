/*
 * Converts a loosely filled, all-optional settings holder into a typed backend door lock config,
 * yielding null whenever the required url or tenant is missing.
 */
package com.zalletra.doorlock.integration

import com.zalletra.app.DormakabaCredentials
import com.zalletra.doorlock.backend.BackendConfig

data class BackendDoorLockConfigJSON(
    val enabled: Boolean = true,
    val url: String? = null,
    val tenant: String? = null,
    val dormakabaCredentials: DormakabaCredentials? = null,
    val dormakabaServerUrl: String? = null
) {

    /**
     * Credentials and server URL are placed inside BackendConfig, so the outer config's own
     * credential and URL fields keep their null defaults; enabled is copied even when false.
     */
    fun convertIfOk(): DoorLockConfig.BackendDoorLockConfig? =
        if (url == null || tenant == null) null
        else DoorLockConfig.BackendDoorLockConfig(
            enabled = enabled,
            backendConfig = BackendConfig(
                url = url!!,
                tenant = tenant!!,
                dormakabaCredentials = dormakabaCredentials,
                dormakabaServerUrl = dormakabaServerUrl
            )
        )
}
