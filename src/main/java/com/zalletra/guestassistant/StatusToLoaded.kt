/*
 * Returns the status when it is Loaded, and null for any other status.
 */
package com.zalletra.guestassistant

import com.zalletra.app.EntityConfig

internal object StatusToLoaded : (EntityConfig.Status) -> EntityConfig.Status.Loaded? {
    override fun invoke(status: EntityConfig.Status) = (status as? EntityConfig.Status.Loaded)
}
