package com.zalletra.doorlock.integration.jwm

import io.reactivex.Single

/**
 * Door actions backed by the JWM SDK; JWMOpenDoorActivity implements them.
 */
interface OpenDoorCallbackInterface {

    fun cancelScan()

    /** Tries to open the door. The single emits whether the door was opened. */
    fun openDoor(keyData: String,
                 shortKeyData: String,
                 bluetoothName: String,
                 checkinDate: String,
                 checkoutDate: String,
                 keyEmail: String?): Single<Boolean>
}
