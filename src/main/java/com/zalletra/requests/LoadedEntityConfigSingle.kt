/*
 * Supplies a Single that waits for EntityConfig.status to reach the Loaded state.
 */
package com.zalletra.requests

import com.renleren.common.extensions.mapNotNull
import com.zalletra.app.EntityConfig
import io.reactivex.Single

internal object LoadedEntityConfigSingle : () -> Single<EntityConfig.Status.Loaded> {
    override fun invoke(): Single<EntityConfig.Status.Loaded> {
        // Statuses other than Loaded are dropped; firstOrError emits the first Loaded one, or
        // fails if the stream ends first; cache replays that outcome to later subscribers of the
        // returned Single.
        return EntityConfig.status.mapNotNull { it as? EntityConfig.Status.Loaded }.firstOrError().cache()
    }
}
