/*
 * Narrows an entity status to its Loaded case with a safe cast, returning null otherwise.
 */
package com.zalletra.requests

import com.zalletra.app.EntityConfig

object UniworldSelectDateLoadedStatus : (EntityConfig.Status) -> EntityConfig.Status.Loaded? {
    override fun invoke(it: EntityConfig.Status): EntityConfig.Status.Loaded? = it as? EntityConfig.Status.Loaded
}
