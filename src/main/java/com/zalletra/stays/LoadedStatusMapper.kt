/*
 * Narrows a status to its Loaded case, giving null for any other status.
 */
package com.zalletra.stays

import com.zalletra.app.EntityConfig

private object LoadedStatusMapper : (EntityConfig.Status) -> EntityConfig.Status.Loaded?
{
	override fun invoke(status: EntityConfig.Status)
		= status as? EntityConfig.Status.Loaded
}
