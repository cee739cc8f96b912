/*
 * Narrows a status to Loaded, returning null for any other status instead of throwing.
 */
package com.zalletra.stays

import com.zalletra.app.EntityConfig

internal object LoadedStatusCast : (EntityConfig.Status) -> EntityConfig.Status.Loaded? {
    override fun invoke(status: EntityConfig.Status): EntityConfig.Status.Loaded? {
        return status as? EntityConfig.Status.Loaded
    }
}
