/*
 * Holds a device id, defaulting to a fresh random UUID per instance.
 */
package com.zalletra.doorlock.integration

import java.util.UUID

data class DoorLockManagerData(
        val deviceId: String = UUID.randomUUID().toString()
)
