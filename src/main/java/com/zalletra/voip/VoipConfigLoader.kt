/*
 * Decides from entity settings whether VoIP is switched on and returns the result as an
 * already-completed Single.
 */
package com.zalletra.voip

import com.zalletra.app.AppObservables
import com.zalletra.app.EntitySettingsStatus
import io.reactivex.Single

object VoipConfigLoader {

    fun loadConfig(entitySettings: EntitySettingsStatus.EntitySettings): Single<VoipConfig> {
        // The elvis binds first, so this needs a non-GP build and enablePBX true; a missing voice
        // configuration counts as false.
        val enableVoip = (!AppObservables.build.isGP
              && entitySettings.appConfig.voiceConfiguration?.enablePBX ?: false)

        return if(enableVoip) {
            Single.just(VoipConfig.Enabled())
        }else {
            Single.just(VoipConfig.Disabled("Not Enabled in the setting"))
        }

    }
}
