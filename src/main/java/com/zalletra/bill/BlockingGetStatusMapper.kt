package com.zalletra.bill

import com.zalletra.app.EntityConfig

/**
 * Passes a [EntityConfig.Status.Loaded] status through; any other status maps to null.
 */
internal object BlockingGetStatusMapper : (EntityConfig.Status) -> EntityConfig.Status.Loaded? {
  override fun invoke(status: EntityConfig.Status): EntityConfig.Status.Loaded? {
    // A safe cast, so any status that is not Loaded yields null instead of throwing.
    return status as? EntityConfig.Status.Loaded
  }
}
