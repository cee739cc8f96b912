/*
 * Drives test runs of the door-lock integration for the TestDoorLockSetupInterface contract,
 * turning calls on the injected check-in repository and DoorLockManager into RxJava Singles and
 * Completables. Suspend work is bridged with rxSingle, and the Rx chains pass through a private
 * timeout helper that tags timeout messages with a per-call label. The check-in test resets the
 * repository, checks in, sets up the manager and reads its state, pausing one second between
 * steps. The invitation and credential tests build a test lock, cast it to
 * AssaAbloyWithBackendDoorLock and flatten its reply into a string map.
 */
package com.zalletra.doorlock.integration

import com.renleren.common.extensions.CFDuration
import com.renleren.common.utils.Log
import com.zalletra.checkinnonius.CheckinNoniusRepositoryInterface
import com.zalletra.checkinnonius.CheckinNoniusState
import com.zalletra.doorlock.assaabloy.AssaAbloyWithBackendDoorLock
import com.zalletra.plugins.TestDoorLockSetupInterface
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.Function
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.rx2.rxSingle
import org.koin.standalone.KoinComponent
import org.koin.standalone.inject
import org.threeten.bp.OffsetDateTime
import java.util.concurrent.TimeoutException

class TestDoorLockSetup: KoinComponent, CoroutineScope, TestDoorLockSetupInterface {

    companion object {
        private val TAG = TestDoorLockSetup::class.java.simpleName
    }

    /**
     * Supplies the dispatcher that makes this class a CoroutineScope.
     */
    override val coroutineContext: CoroutineDispatcher = Dispatchers.Default

    private val noniusRepo: CheckinNoniusRepositoryInterface by inject()
    private val doorLockManager: DoorLockManager by inject()

    override fun reset() {
        doorLockManager.reset()
    }

    override fun resetCheckin(): Single<String> {
        // Because the reset runs in doOnSubscribe, it starts only when a subscriber arrives, so
        // the filter sees the states that follow it. The first NoCheckin state becomes the result.
        // If the stream ends without one, firstOrError fails, and if none arrives in time, the
        // helper's timeout fails.
        return noniusRepo.state
            .doOnSubscribe { noniusRepo.reset() }
            .filter { it is CheckinNoniusState.NoCheckin }
            .firstOrError()
            .cftimeout(CFDuration(1, 13), "resetCheckin")
            .map { it.toString() }
    }

    override fun test(reservationNumber: String, name: String): Single<String> {
        return rxSingle { testCR(reservationNumber, name).toString() }
    }

    /**
     * The one-second delays give each asynchronous step time to settle before the next one starts.
     * If the manager holds no state value, the !! throws NullPointerException.
     */
    suspend fun testCR(reservationNumber: String, name: String): DoorLockStatus {
        noniusRepo.resetCR()
        delay(1000)
        noniusRepo.checkIn(reservationNumber, name)
        delay(1000)
        doorLockManager.setup()
        delay(1000)
        return doorLockManager.getStateValue()!!
    }

    override fun testFake(checkinDate: OffsetDateTime, checkoutDate: OffsetDateTime, room: String): Completable {
        return rxSingle { doorLockManager.createTestDoorLock(checkinDate, checkoutDate, room) }
            .cftimeout(CFDuration(10, 13), "testFake.createTestDoorLock1")
            .flatMapCompletable {
                Log.r(TAG, it.toString())
                // it.first is the created lock. The Completable finishes or fails with that lock's
                // setup().
                it.first.setup()
            }
    }

    override fun testInvitationId(
        checkinDate: OffsetDateTime, checkoutDate: OffsetDateTime, room: String, deviceId: String
    ): Single<Map<String, String?>> {
        // If the created lock is not an AssaAbloyWithBackendDoorLock, the cast throws inside
        // flatMap, and the Single fails with ClassCastException.
        return rxSingle { doorLockManager.createTestDoorLock(checkinDate, checkoutDate, room, deviceId) }
            .cftimeout(CFDuration(10, 13), "testFake.createTestDoorLock2")
            .flatMap {
                Log.r(TAG, it.toString())
                (it.first as AssaAbloyWithBackendDoorLock).getInvitationIdFromCreate()
            }
            .map { mapOf(
                "state" to it.state,
                "invitation_id" to it.invitationId,
                "error" to it.theError,
                "id" to it.id?.toString(),
                "room_number" to it.room_number)
            }
    }

    override fun testCredentialId(
        checkinDate: OffsetDateTime, checkoutDate: OffsetDateTime, room: String, deviceId: String
    ): Single<Map<String, String?>> {
        // Follows the same path as testInvitationId but asks for the credential. The dates are
        // turned into strings, so a null date becomes the text "null".
        return rxSingle { doorLockManager.createTestDoorLock(checkinDate, checkoutDate, room, deviceId) }
            .cftimeout(CFDuration(10, 13), "testFake.createTestDoorLock3")
            .flatMap {
                Log.r(TAG, it.toString())
                (it.first as AssaAbloyWithBackendDoorLock).getCredentialId()
            }
            .map { mapOf(
                "state" to it.state,
                "credential_id" to it.credentialId,
                "error" to it.error,
                "id" to it.id?.toString(),
                "room_number" to it.room_number,
                "arrival_date" to "${it.arrival_date}",
                "departure_date" to "${it.departure_date}")
            }
    }

    /** Times out after [duration]; a [TimeoutException] gets "$TAG.[msg]" in place of "The source" in its message. */
    private fun <T> Single<T>.cftimeout(duration: CFDuration, msg: String): Single<T> {
        return timeout(duration.getLongValue(), duration.asTimeUnit)
            .onErrorResumeNext(Function<Throwable, SingleSource<out T>> { t ->
                val error = if (t is TimeoutException) {
                    TimeoutException(t.message!!.replaceFirst("The source", "$TAG.$msg"))
                } else {
                    t
                }
                // Non-timeout errors pass through unchanged.
                Single.error(error)
            })
    }
}
