/*
 * Models door lock setup as either a backend-driven config or a disabled singleton, with enabled
 * readable the same way from the sealed base.
 */
package com.zalletra.doorlock.integration

import com.zalletra.app.DormakabaCredentials
import com.zalletra.doorlock.backend.BackendConfig

sealed class DoorLockConfig(open val enabled: Boolean) {
    data class BackendDoorLockConfig(
        override val enabled: Boolean = true,
        val backendConfig: BackendConfig,
        val dormakabaCredentials: DormakabaCredentials? = null,
        val dormakabaServerUrl: String? = null
    ) : DoorLockConfig(enabled)

    /**
     * The fixed toString gives the singleton a readable label in logs.
     */
    object Disabled : DoorLockConfig(false) {
        override fun toString() = "DoorLockConfig.Disabled"
    }
}
