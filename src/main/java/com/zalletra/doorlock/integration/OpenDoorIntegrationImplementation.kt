/*
 * Connects a door lock manager to the app's home screen shortcuts. A lazily built stream turns
 * each manager state change into an open-door shortcut, a setup shortcut or none, and replays the
 * latest result to new subscribers. Tapping the setup shortcut reads the manager's state once on
 * the main thread and starts either the check-in dialog or the setup activity, under a timeout.
 * reset clears the manager and asks the app to rebuild its shortcuts, while config refresh is
 * passed straight to the manager.
 */
package com.zalletra.doorlock.integration

import android.content.Context
import android.view.View
import com.renleren.common.CFApp
import com.renleren.common.extensions.CFDuration
import com.renleren.common.extensions.Optional
import com.renleren.common.extensions.canLog
import com.renleren.common.utils.CodeUtils
import com.renleren.common.utils.Log
import com.zalletra.app.AppObservables
import com.zalletra.app.EntitySettingsStatus
import com.zalletra.app.t
import com.zalletra.checkinnonius.CheckinDialogConfig
import com.zalletra.checkinpestana.CheckinPestanaRepositoryInterface
import com.zalletra.common.CheckinHelper
import com.zalletra.common.ShortcutItem
import com.zalletra.doorlockassaabloy.integration.R
import com.zalletra.plugins.OpenDoorProviderIntegration
import com.zalletra.plugins.TestDoorLockSetupInterface
import com.jakewharton.rx.replayingShare
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.exceptions.CompositeException
import io.reactivex.functions.Consumer
import io.reactivex.internal.functions.Functions
import org.koin.dsl.module.module
import org.koin.standalone.KoinComponent
import org.koin.standalone.StandAloneContext
import org.koin.standalone.inject
import java.util.concurrent.TimeoutException

class OpenDoorIntegrationImplementation : OpenDoorProviderIntegration, KoinComponent {
  companion object {
    private val TAG = OpenDoorIntegrationImplementation::class.java.simpleName

    /**
     * Runs when the companion is first loaded, registering one shared DoorLockManager in Koin so
     * that the injected doorLockManager field below can resolve.
     */
    init {
      StandAloneContext.loadKoinModules(module {
        single { DoorLockManager(get()) }
      })
    }
  }

  private val pestanaRepo: CheckinPestanaRepositoryInterface by inject()
  private val doorLockManager: DoorLockManager by inject()

  override fun getShortcutObservable(): Observable<Optional<ShortcutItem>> = shortcuts

  /**
   * Built once on first use. replayingShare keeps a single upstream subscription and hands the
   * last shortcut to each new subscriber at once.
   */
  private val shortcuts: Observable<Optional<ShortcutItem>>
      by lazy {
        doorLockManager.getStateObs()
            .map {
              // The shortcut follows the manager's current state rather than the emitted one
              Optional(when (doorLockManager.getStateValue()) {
                is DoorLockStatus.Ready -> openDoorShortcut(CFApp.storedContext)
                DoorLockStatus.NoCheckin, is DoorLockStatus.NotSetup -> setupOpenDoorShortcut()
                // These states, or no state yet, give an empty Optional, so no shortcut is shown.
                DoorLockStatus.Disabled, is DoorLockStatus.CheckingStatus, null -> null
              })
            }
            .replayingShare()
      }

  override fun reset() {
    // The toast appears only in debug builds.
    if (AppObservables.build.isDebug) CodeUtils.toast("Door Lock Reset!")

    doorLockManager.reset()

    // Called after the reset so the shortcut list is rebuilt from the manager's new state.
    AppObservables.triggerShortcutRefresh()
  }


  /**
   * The long press resets the lock only in demo mode. Otherwise it has no long-press action.
   */
  internal fun setupOpenDoorShortcut() = ShortcutItem(
      t("get_room_key"),
      iconRes = R.drawable.icon_get_room_key,
      clickListener = { openSetup(it.context) },
      longClickListener = if (AppObservables.isDemo) { { _: View -> reset() } } else null
  )

  private fun openSetup(context: Context) {
    val duration = CFDuration(1, 13)
    // firstOrError takes one state and ends. It fails if the stream completes without emitting.
    // Results are handled on the main thread because they start activities.
    var single = doorLockManager.getStateObs()
        .firstOrError()
        .observeOn(AndroidSchedulers.mainThread())
        .doOnSuccess {
          when (it) {
            DoorLockStatus.NoCheckin -> {
              OpenDoorAnalytics.analytics.event("HOME_SCREEN", "SELECT_SETUP_DOORLOCK", "NEEDS_CHECKIN")
              context.startActivity(this@OpenDoorIntegrationImplementation.openCheckin(context))
            }
            DoorLockStatus.CheckingStatus -> TODO()
            is DoorLockStatus.NotSetup -> if (pestanaRepo.active && !pestanaRepo.loggedIn) {
              context.startActivity(this@OpenDoorIntegrationImplementation.openCheckin(context))
            } else {
              OpenDoorAnalytics.analytics.event("HOME_SCREEN", "SELECT_SETUP_DOORLOCK", "ALREADY_CHECKED_IN")
              context.startActivity(SetupDoorLockActivity.intent(context))
            }
            is DoorLockStatus.Ready -> error("Nope!")
            DoorLockStatus.Disabled -> error("Nope!")
          }
        }
        .timeout(duration.getLongValue(), duration.asTimeUnit)
        .onErrorResumeNext { t: Throwable ->
          // Name the timed out source in the timeout message
          Single.error<DoorLockStatus>(
              if (t is TimeoutException) TimeoutException(t.message!!.replaceFirst("The source", "$TAG.OpenSetup")) else t
          )
        }
    // The subscribe and dispose log hooks are added only when logging is allowed.
    if (canLog) {
      single = single.doOnSubscribe {
        Log.v(TAG, "OpenSetup [Subscribe]" + if (CodeUtils.isMainThread()) " [MainThread]" else "")
      }
    }
    if (canLog) {
      single = single.doOnDispose { Log.v(TAG, "OpenSetup [Disposed]") }
    }
    // Success needs no action. Errors are logged, and a CompositeException is broken out so that
    // each inner cause is logged with its own stack trace.
    single.subscribe(Functions.emptyConsumer(), Consumer<Throwable> { e ->
      if (e is CompositeException) {
        Log.w(TAG, "OpenSetup: error: ${e.message}")
        e.exceptions.forEach { Log.w(TAG, "  \\--> OpenSetup: error ${it.message}", it) }
      } else {
        Log.w(TAG, "OpenSetup: error: $e", e)
      }
    })
  }

  /**
   * Builds the check-in dialog intent. On success it continues to the setup activity through the
   * pending intent.
   */
  internal fun openCheckin(context: Context) = CheckinHelper.getCheckinDialogIntent(context, CheckinDialogConfig(
      "OpenDoor",
      pendingIntent = SetupDoorLockActivity.intent(context, true),
      icon = R.drawable.icon_open_room_door,
      title = t("open_door"),
      initialMessage = "${t("open_room_door")}\n\n${t("confirm_reservation_number")}",
      successMessage = t("setup_phone_room_door"),
      successContinueButton = t("enable")
  ))

  /**
   * The tap opens the manager's open-door intent. The click listener only records an analytics
   * event.
   */
  private fun openDoorShortcut(context: Context) = ShortcutItem(
      name = t("open_door"),
      intent = doorLockManager.openDoorIntent(context),
      clickListener = {
        OpenDoorAnalytics.analytics.event("HOME_SCREEN", "SELECT_OPEN_DOOR")
      },
      longClickListener = if (AppObservables.isDemo) { { _: View -> reset() } } else null,
      iconRes = R.drawable.icon_open_room_door
  )

  override fun reload() {
    TODO()
  }

  override fun refreshConfig(entitySettings: EntitySettingsStatus.EntitySettings): Completable {
    // The manager does the config refresh. The returned Completable reports its outcome.
    return doorLockManager.refreshDoorLockConfig(entitySettings)
  }

  override fun test(): TestDoorLockSetupInterface {
    // Each call returns a new TestDoorLockSetup.
    return TestDoorLockSetup()
  }
}
