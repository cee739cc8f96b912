package com.zalletra.doorlock.assaabloy

import com.assaabloy.mobilekeys.api.ble.OpeningTrigger
import com.assaabloy.mobilekeys.api.ble.Reader

/**
 * Opening trigger added to the scan while the app scans for the door: the closest lock in range is
 * opened. Each lock that comes in range is reported to onLockInRange.
 */
class ClosestLockTrigger(private val onLockInRange: (Reader) -> Unit) : OpeningTrigger {

    fun lockInRange(reader: Reader) = onLockInRange(reader)
}
