/*
 * Declares door-lock test hooks with no default bodies; most return Rx types, so the work runs
 * only when a caller subscribes.
 */
package com.zalletra.plugins

import io.reactivex.Completable
import io.reactivex.Single
import org.threeten.bp.OffsetDateTime

interface TestDoorLockSetupInterface {
    fun resetCheckin(): Single<String>
    fun test(reservationNumber: String, name: String): Single<String>
    /**
     * The result map allows null values, so callers must handle keys that are present but have no
     * value.
     */
    fun testInvitationId(checkinDate: OffsetDateTime, checkoutDate: OffsetDateTime, room: String, deviceId: String): Single<Map<String, String?>>
    fun testCredentialId(checkinDate: OffsetDateTime, checkoutDate: OffsetDateTime, room: String, deviceId: String): Single<Map<String, String?>>
    /**
     * Unlike the id tests, this takes no device id and yields no value, only completion or an
     * error.
     */
    fun testFake(checkinDate: OffsetDateTime, checkoutDate: OffsetDateTime, room: String): Completable
    fun reset()
}
