/*
 * Lists the lock providers GuestConfigFactory can build guest configurations for.
 */
package com.zalletra.doorlock.integration

enum class DoorLockProviders {
    ASSA_ABLOY, SALTO, DORMAKABA, LOOPKEY, JWM, KEYSTEP
}
