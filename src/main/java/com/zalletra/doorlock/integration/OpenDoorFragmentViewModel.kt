/*
 * Drives the open-door screen by asking the injected DoorLockManager to open the door or cancel
 * the scan. It publishes the outcome as an OpenDoorUiState through a BehaviorSubject, which
 * replays the latest state to each new subscriber.
 */
package com.zalletra.doorlock.integration

import androidx.lifecycle.ViewModel
import com.renleren.common.utils.Log
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.CancellationException
import org.koin.standalone.KoinComponent
import org.koin.standalone.inject

class OpenDoorFragmentViewModel: ViewModel(), KoinComponent {

    private val doorLockManager: DoorLockManager by inject()

    /**
     * Lazily starts in Scanning, with the logo flag set only for ASSA_ABLOY and the room PIN taken
     * from the manager.
     */
    val uiState: BehaviorSubject<OpenDoorUiState> by lazy {
        BehaviorSubject.createDefault<OpenDoorUiState>(OpenDoorUiState.Scanning(doorLockManager.doorLockProvider == DoorLockProviders.ASSA_ABLOY, doorLockManager.getRoomPin()))
    }


    suspend fun cancelScan() {
        doorLockManager.cancelScan()
    }

    suspend fun openDoor() {
        try {

            // After a Success or Error, a retry first resets the screen to Scanning.
            if (uiState.value !is OpenDoorUiState.Scanning) {
                uiState.onNext(OpenDoorUiState.Scanning(doorLockManager.doorLockProvider == DoorLockProviders.ASSA_ABLOY, doorLockManager.getRoomPin()))
            }

            val result = doorLockManager.openDoor()
            if (result) uiState.onNext(OpenDoorUiState.Success)
            else uiState.onNext(OpenDoorUiState.Error("failed to open door"))
        } catch (e: CancellationException) {
            // A cancelled coroutine leaves the current state untouched instead of showing an
            // error.
            Log.d(TAG, "openDoor canceled. Ignoring!")
        } catch (e: Exception) {
            // Falls back to toString when the exception has no message.
            uiState.onNext(OpenDoorUiState.Error(e.message ?: e.toString()))
        }
    }

    fun fakeSuccess() {
        uiState.onNext(OpenDoorUiState.Success)
    }

    fun fakeFailure() {
        uiState.onNext(OpenDoorUiState.Error("Fake"))
    }

    companion object {
        private val TAG = OpenDoorFragmentViewModel::class.java.simpleName
    }
}
