/*
 * Drives the door-lock setup screen by combining a BehaviorSubject of screen states with the door
 * lock manager's status stream, and mapping each pair on the main thread to the next screen state.
 * The first screen state comes lazily from the check-in repository's current state.
 * setup(skipIntro) must run before uiState is first read for the flag to count, because it starts
 * the lazy subscription that reads uiState. A NotSetup status launches the manager's setup in a
 * coroutine, and a failure comes back as an Error state. Clearing the ViewModel cancels those jobs
 * and disposes the subscription.
 */
package com.zalletra.doorlock.integration

import androidx.lifecycle.ViewModel
import com.renleren.common.extensions.canLog
import com.renleren.common.utils.CodeUtils
import com.renleren.common.utils.Log
import com.zalletra.app.AppObservables
import com.zalletra.app.t
import com.zalletra.checkinnonius.CheckinNoniusRepositoryInterface
import com.zalletra.checkinnonius.CheckinNoniusState
import com.zalletra.common.toSimpleAlertStr
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.exceptions.CompositeException
import io.reactivex.rxkotlin.Observables
import io.reactivex.subjects.BehaviorSubject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.koin.standalone.KoinComponent
import org.koin.standalone.inject

class SetupDoorLockFragmentViewModel: ViewModel(), KoinComponent {

    private val doorLockManager: DoorLockManager by inject()
    private val checkinManager: CheckinNoniusRepositoryInterface by inject()

    /**
     * The state is chosen once, on first access, and skipIntro is read only then. A checked-in
     * user starts at SettingUp when skipIntro is true and at CheckedInIntro otherwise; anyone else
     * starts at NoCheckInIntro. blockingGet blocks the calling thread until the check-in state
     * emits.
     */
    val uiState: BehaviorSubject<SetupUiState> by lazy {
        when (checkinManager.state.firstOrError().blockingGet()) {
            is CheckinNoniusState.CheckedIn -> BehaviorSubject.createDefault<SetupUiState>(when {
                skipIntro -> SetupUiState.SettingUp
                else -> SetupUiState.CheckedInIntro
            })
            else -> BehaviorSubject.createDefault<SetupUiState>(SetupUiState.NoCheckInIntro)
        }
    }

    private var skipIntro = false

    /**
     * Parent job for every setup coroutine, so onCleared can cancel them all at once.
     */
    private val setupJobs = Job()

    /**
     * Lazy, so the combined subscription starts only when first touched. combineLatest emits once
     * both sources have emitted, then again on each change of either.
     */
    val doorLockState: Disposable by lazy {
        Observables.combineLatest(uiState, doorLockManager.getStateObs())
                .let { observable ->
                    if (!canLog) observable
                    else observable
                            .doOnEach { notification ->
                                when {
                                    notification.isOnNext -> Log.d(TAG, "doorLockState [Next: ${notification.value}]")
                                    notification.isOnError -> Log.d(TAG, "doorLockState [Error: ${notification.error}]")
                                    notification.isOnComplete -> Log.v(TAG, "doorLockState [Completed]")
                                    else -> throw NotImplementedError()
                                }
                            }
                            .let { if (canLog) it.doOnDispose { Log.v(TAG, "doorLockState [Disposed]") } else it }
                            .let {
                                if (canLog) it.doOnSubscribe {
                                    Log.v(TAG, "doorLockState [Subscribe]" + if (CodeUtils.isMainThread()) " [MainThread]" else "")
                                } else it
                            }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext { (status, doorLockStatus) ->

                    val newStatus = when (status) {
                        is SetupUiState.CheckedInIntro, SetupUiState.NoCheckInIntro -> null
                        SetupUiState.Success -> null
                        is SetupUiState.Error -> null
                        // Lock status moves the screen only while it is SettingUp; intro, Success
                        // and Error states ignore status changes.
                        SetupUiState.SettingUp -> when (doorLockStatus) {

                            // Shouldn't be !
                            DoorLockStatus.Disabled -> throw IllegalStateException("We shouldn't be here, but here we are.")

                            is DoorLockStatus.CheckingStatus -> null
                            is DoorLockStatus.NoCheckin -> SetupUiState.Error(t("not_checked_in") + ".")

                            is DoorLockStatus.NotSetup -> {
                                // Starts a new coroutine for each NotSetup status that arrives
                                // while SettingUp. The state is left unchanged, so the manager's
                                // next status decides what follows.
                                setupLock()
                                null
                            }

                            is DoorLockStatus.Ready -> {
                                SetupUiState.Success
                            }
                        }
                    }

                    // Pushing into uiState makes combineLatest emit again with the new state. Each
                    // pushed state is Error or Success, and both map to null on the next round, so
                    // the feedback stops there.
                    if (newStatus != null) {
                        uiState.onNext(newStatus)
                    }
                }
                .let {
                    if (canLog) it.doOnSubscribe {
                        Log.v(TAG, "doorLockStateS [Subscribe]" + if (CodeUtils.isMainThread()) " [MainThread]" else "")
                    } else it
                }
                .subscribe({ Log.d(TAG, "doorLockStateS: $it") },
                           { e ->
                               if (e is CompositeException) {
                                   Log.w(TAG, "doorLockStateS: error: ${e.message}")
                                   e.exceptions.forEach {
                                       Log.w(TAG, "  \\--> doorLockStateS: error ${it.message}", it)
                                   }
                               } else {
                                   Log.w(TAG, "doorLockStateS: error: $e", e)
                               }
                           },
                           { Log.d(TAG, "doorLockStateS: completed") })
    }

    /**
     * Stores the flag, then reads isDisposed only to force the lazy subscription to start.
     */
    fun setup(skipIntro: Boolean = false) {
        this.skipIntro = skipIntro

        // touching the lazy subscription starts it
        doorLockState.isDisposed
    }

    override fun onCleared() {
        setupJobs.cancel()
        doorLockState.dispose()
    }

    /**
     * A call written as setup() with no arguments resolves to this overload, not to
     * setup(skipIntro). It moves the screen to SettingUp, so the next combined emission acts on
     * the lock status.
     */
    fun setup() {
        uiState.onNext(SetupUiState.SettingUp)
    }

    fun setupLock() {
        // Cancelled when the ViewModel is cleared. Errors are pushed to uiState on the main
        // thread, and observeOn keeps the downstream handling there.
        GlobalScope.launch(setupJobs) {
            try {
                doorLockManager.setup()
            } catch (e: Exception) {
                // Rethrown so a cancelled job ends as cancelled instead of showing an error.
                if (e is CancellationException) throw e
                Log.w(TAG, "Failed to Setup DoorLock", e)
                // For a CompositeException only the first inner exception is shown to the user.
                val cause = if (e is CompositeException) e.exceptions.first() else e
                // Debug and demo builds append the raw cause in brackets after a blank line.
                val debugInfo = if (AppObservables.build.isDebug || AppObservables.isDemo) "\n\n[$cause]" else ""
                val msg = cause.toSimpleAlertStr() + debugInfo
                // The coroutine runs off the main thread, so the Error state is posted to the main
                // thread before it is pushed.
                AndroidSchedulers.mainThread().scheduleDirect { uiState.onNext(SetupUiState.Error(msg)) }
            }
        }
    }

    companion object {
        private val TAG = SetupDoorLockFragmentViewModel::class.java.simpleName
    }
}
