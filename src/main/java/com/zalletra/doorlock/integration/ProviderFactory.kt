/*
 * Builds the DoorLockInterface implementation for a chosen provider, wiring in the shared backend
 * API client, the guest configuration, a vendor SDK wrapper and a local backend store. One
 * BackendApiClient is created per factory and reused for every lock it makes, while each
 * makeDoorLock call creates a new BackendStore. Dormakaba also needs registration settings derived
 * from the backend configuration.
 */
package com.zalletra.doorlock.integration

import com.renleren.common.CFApp
import com.zalletra.app.AppObservables
import com.zalletra.app.Server
import com.zalletra.doorlock.DoorLockGuestConfig
import com.zalletra.doorlock.DoorLockInterface
import com.zalletra.doorlock.assaabloy.AssaAbloySDKWrapper
import com.zalletra.doorlock.assaabloy.AssaAbloyWithBackendDoorLock
import com.zalletra.doorlock.backend.BackendApiClient
import com.zalletra.doorlock.backend.BackendConfig
import com.zalletra.doorlock.backend.BackendStore
import com.zalletra.doorlock.backend.BackendStoreInterface
import com.zalletra.doorlock.dormakaba.DormakabaRegistrationConfigs
import com.zalletra.doorlock.dormakaba.DormakabaSDKWrapper
import com.zalletra.doorlock.dormakaba.DormakabaWithBackendDoorLock
import com.zalletra.doorlock.jwm.JWMSDKWrapper
import com.zalletra.doorlock.jwm.JWMWithBackendDoorLock
import com.zalletra.doorlock.keystep.KeystepWithBackendDoorLock
import com.zalletra.doorlock.loopkey.LoopKeyDoorLock
import com.zalletra.doorlock.loopkey.LoopKeyGuestConfig
import com.zalletra.doorlock.loopkey.LoopKeySDKWrapper
import com.zalletra.doorlock.salto.SaltoSDKWrapper
import com.zalletra.doorlock.salto.SaltoWithBackendDoorLock

class ProviderFactory(private val backendConfig: BackendConfig, private val guestConfig: DoorLockGuestConfig) {

    private val backendApi = BackendApiClient(backendConfig)

    fun makeDoorLock(provider: DoorLockProviders): DoorLockInterface {
        // A new store is created on each call, and for DORMAKABA this same instance goes to both
        // the SDK wrapper and the lock.
        val backendStore: BackendStoreInterface = BackendStore(CFApp.getStoredContext())

        // The when has no else branch, so a new DoorLockProviders entry will not compile until it
        // gets a case here.
        return when (provider) {
            DoorLockProviders.ASSA_ABLOY -> AssaAbloyWithBackendDoorLock(backendApi, guestConfig, AssaAbloySDKWrapper(CFApp.getStoredContext()), backendStore)
            DoorLockProviders.DORMAKABA -> DormakabaWithBackendDoorLock(backendApi, guestConfig, DormakabaSDKWrapper(CFApp.getStoredContext(), getDormakabaRegistrationConfigs(backendConfig), backendStore), backendStore)
            DoorLockProviders.SALTO -> SaltoWithBackendDoorLock(backendApi, guestConfig, SaltoSDKWrapper(CFApp.getStoredContext()), backendStore)
            // LOOPKEY takes no backend client and requires guestConfig to be a LoopKeyGuestConfig,
            // so any other type throws ClassCastException here.
            DoorLockProviders.LOOPKEY -> LoopKeyDoorLock(guestConfig as LoopKeyGuestConfig, LoopKeySDKWrapper(CFApp.getStoredContext()), backendStore)
            DoorLockProviders.JWM -> JWMWithBackendDoorLock(backendApi, guestConfig, JWMSDKWrapper(), backendStore)
            // KEYSTEP is the only provider built without an SDK wrapper.
            DoorLockProviders.KEYSTEP -> KeystepWithBackendDoorLock(backendApi, guestConfig, backendStore)
        }
    }

    private fun getDormakabaRegistrationConfigs(backendConfig: BackendConfig): DormakabaRegistrationConfigs {
        val dormakabaCredentials = backendConfig.dormakabaCredentials
        // When credentials are present, they are passed along with the server URL, and sandbox is
        // not set here.
        if (dormakabaCredentials != null) {
            return DormakabaRegistrationConfigs(
                mobileAppId = dormakabaCredentials.mobileAppId,
                techUser = dormakabaCredentials.techUser,
                techPassword = dormakabaCredentials.techPassword,
                baseUrl = backendConfig.dormakabaServerUrl
            )
        }
        // Without credentials only the URL is given, and sandbox is true for any build whose
        // server is not Server.Prod.
        return DormakabaRegistrationConfigs(
            baseUrl = backendConfig.dormakabaServerUrl,
            sandbox = AppObservables.build.server != Server.Prod
        )
    }
}
