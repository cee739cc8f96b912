/*
 * Narrows an entity config status to Loaded and returns null for any other status, so callers can
 * drop those values.
 */
package com.zalletra.doorlock.integration

import com.zalletra.app.EntityConfig

object DoorLockLoadedStatusCast : Function1<EntityConfig.Status, EntityConfig.Status.Loaded?> {
    override fun invoke(it: EntityConfig.Status): EntityConfig.Status.Loaded? = if (it is EntityConfig.Status.Loaded) it else null
}
