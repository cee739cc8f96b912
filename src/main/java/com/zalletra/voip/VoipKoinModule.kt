/*
 * Registers a Koin module with one shared VOIPIntegration and one VoipManager built from the
 * injected repository.
 */
package com.zalletra.voip

import com.zalletra.checkinnonius.CheckinNoniusRepositoryInterface
import com.zalletra.plugins.VOIPIntegration
import org.koin.dsl.module.module

val sipModule = module {
        single<VOIPIntegration> { VOIPIntegrationImplementation() }
        single {
            VoipManager(get<CheckinNoniusRepositoryInterface>())
        }
    }
