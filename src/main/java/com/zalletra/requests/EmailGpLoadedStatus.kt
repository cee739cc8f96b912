/*
 * Narrows an entity status to its Loaded case by safe cast, yielding null for any other status.
 */
package com.zalletra.requests

import com.zalletra.app.EntityConfig

object EmailGpLoadedStatus : (EntityConfig.Status) -> EntityConfig.Status.Loaded? {
    override fun invoke(it: EntityConfig.Status): EntityConfig.Status.Loaded? = it as? EntityConfig.Status.Loaded
}
