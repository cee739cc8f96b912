/*
 * Runs the splash screen's startup: it checks that the server can be reached, may wipe stored
 * data, fetches translations and configuration, then branches on the configured entity type to
 * pick a member or entity, sync content and open the home screen. startSync is the entry point and
 * calls initApp. The first initApp call goes through syncConfiguration, which calls initApp again
 * with firstTime cleared, so the type-specific branch runs on that second pass. The steps are
 * chained Bolts tasks, most of them continued on the UI thread, and errors end up in the
 * activity's handleTaskError. The isSyncing flag blocks overlapping runs, while the companion
 * helpers decide from cached entity status, the syncOk flag and connectivity whether a sync can be
 * skipped.
 */
package com.zalletra.app

import bolts.Continuation
import bolts.Task

import com.renleren.common.CFApp
import com.renleren.common.extensions.mapNotNull
import com.renleren.common.utils.Log
import com.renleren.common.utils.NetworkingUtils
import com.zalletra.common.Registry
import com.zalletra.common.objects.AppStorage
import com.zalletra.concierge.utils.Utils
import com.zalletra.guest.GuestHelper
import com.zalletra.services.Configuration
import com.zalletra.services.ConfigurationManager
import com.zalletra.services.EntityRepository
import com.zalletra.services.EntityType
import com.zalletra.services.Sync
import com.zalletra.toVoidTask
import com.zalletra.util.NetworkUtils

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.Singles

import java.util.Date
import java.util.concurrent.atomic.AtomicBoolean

import org.koin.standalone.KoinComponent
import org.koin.standalone.get

import pt.beware.RouteCore.Route
import pt.beware.RouteCore.RouteCore
import pt.beware.common.Localization

/**
 * shouldDeleteData clears the route core and stored data before anything else; downloadAll forces
 * the translation download and is passed to the full sync; isSimpleSync selects the quick B2B sync
 * instead of syncV2.
 */
class SplashSync(val activity: SplashScreen, private val shouldDeleteData: Boolean, private val downloadAll: Boolean, private val isSimpleSync: Boolean) : KoinComponent {
    /**
     * Set at the start of startSync and cleared only in its final continuation, so a second call
     * while a chain is still pending returns at once.
     */
    private val isSyncing = AtomicBoolean()
    /**
     * Forces the first initApp call to fetch configuration even when a cached one exists; for
     * example, with a cached config the first call goes initApp, syncConfiguration,
     * gotConfigurationV2 and then initApp again, where firstTime is false and the entity-type
     * branch runs.
     */
    private var firstTime = true

    internal fun startSync() {
        if (!isSyncing.compareAndSet(false, true)) {
            Log.d(TAG, "startSync: Already syncing...")
            return
        }
        Log.d(TAG, EntityConfig.entityId.toString())
        Log.d(TAG, "startSync")
        // Only whether this task faults matters: a fault is treated as no internet, and its result
        // value is never read.
        NetworkUtils.serverAccessible()
                .continueWithTask(Continuation { task ->
                    if (shouldDeleteData) {
                        Log.d(TAG, "Delete data")
                        RouteCore.getCore().clear()
                        Utils.deleteData()
                    }
                    if (!task.isFaulted) {
                        Log.d(TAG, "Has internet sync")
                        initApp()
                    } else {
                        Log.i(TAG, "No internet, check for data and open")
                        // When the server is unreachable, a cached Loaded status is enough to open
                        // the home screen without syncing.
                        if (hasOfflineDataToOpenHomeScreen()) {
                            Log.d(TAG, "No Internet: We have data, open home screen")
                            activity.openHomeScreen()
                            Task.forResult(null)
                        } else {
                            Log.i(TAG, "No Internet: No cached data to open.")
                            // A cancelled or faulted outcome of this second check closes the
                            // splash activity; otherwise initApp runs as on the online path.
                            NetworkUtils.checkServerAccessibleWithUserAlerts(activity, true)
                                    .continueWithTask(Continuation { next ->
                                        if (next.isFaulted) {
                                            Log.i(TAG, "checkServerAccessibleWithUserAlerts faulted: " + next.error.message)
                                        }
                                        return@Continuation if (next.isCancelled || next.isFaulted) {
                                            activity.finish()
                                            null
                                        } else {
                                            initApp()
                                        }
                                    })
                        }
                    }
                }, Task.UI_THREAD_EXECUTOR)
                .continueWith({
                    // Runs whatever the chain's outcome, so faults from any earlier step reach
                    // handleTaskError, and the flag is released afterwards so a later startSync
                    // can run.
                    activity.handleTaskError(it)
                    Log.d(TAG, "startSync: sync = false")
                    isSyncing.set(false)
                }, Task.UI_THREAD_EXECUTOR)
    }

    internal fun initApp(): Task<Void> {
        val configuration = ConfigurationManager.getConfiguration()
        Log.d(TAG, "initApp Configuration: " + configuration)
        // A null configuration also takes the else branch, whether or not this is the first call.
        return if (configuration != null && !firstTime) {
            activity.updateUiFromConfigurationAnimated()
            val entityType = configuration.entityType
            Log.d(TAG, "config.entityType=" + configuration.entityType)

            // The pending deeplink is read and cleared before waiting on the entity, so a later
            // initApp does not process it again.
            if (DeeplinkHandler.loadFromDeeplink != null && entityType == EntityType.GROUP) {
                val loadFromDeeplink = DeeplinkHandler.loadFromDeeplink!!
                DeeplinkHandler.loadFromDeeplink = null
                Log.d(DeeplinkHandler.TAG, "Loading from the following Deeplink: $loadFromDeeplink")
                EntityRepository.entityV2
                get<EntitySettingsRepository>().refresh()

                // Waits for the first Loaded status emitted; firstOrError faults the task if the
                // stream ends without one.
                EntityConfig.status
                        .mapNotNull { it as? EntityConfig.Status.Loaded }
                        .firstOrError()
                        .toVoidTask()
                        .onSuccessTask(Continuation<Void, Task<Void>> {

                            // If the entity, the stored id or a matching member is missing, the
                            // task faults and the error is passed to handleTaskError.
                            val entity = EntityRepository.getEntity() ?: return@Continuation Task.forError(RuntimeException("$TAG: deeplink entity not found"))

                            // The member's app id is stored as a string and parsed as an Int, e.g.
                            // "42" becomes 42 and is matched against entityMembers' appId; the key
                            // is removed only after parsing succeeds, so an unparsable value stays
                            // stored.
                            val storage = AppStorage.getInstance(CFApp.getStoredContext())
                            val intValue = storage
                                    .getAsString("deeplinkChosenEntity")
                                    ?.toIntOrNull() ?: return@Continuation Task.forError(RuntimeException("$TAG: deeplink chosen entity id not valid"))
                            storage.removeAndSave("deeplinkChosenEntity")

                            val member = entity.entityMembers.find { it.appId == intValue } ?: return@Continuation Task.forError(RuntimeException("$TAG: deeplink member not found"))
                            // The member is set before the entity load and sync, so they run for
                            // the chosen member.
                            BaseApp.setNewMember(member)
                            loadEntitySyncContentsAndOpenHomeScreen()
                        })

            } else if (DeeplinkHandler.loadFromDeeplink == null && entityType == EntityType.GROUP) {
                EntityRepository.entityV2
                get<EntitySettingsRepository>().refresh()

                // Observed on the main thread and continued on the UI executor because both
                // outcomes open screens on the activity.
                EntityConfig.status
                        .mapNotNull { it as? EntityConfig.Status.Loaded }
                        .firstOrError()
                        .observeOn(AndroidSchedulers.mainThread()).toVoidTask()
                        .onSuccessTask(Continuation<Void, Task<Void>> {
                            if (Registry.hasChosenMember) {
                                syncContentsAndOpenHomeScreen()
                            } else {
                                // With no chosen member, no sync runs here: the last sync time is
                                // cleared, the language is set and the member chooser opens.
                                Registry.lastSuccessfulSync = null // reset sync
                                pickLanguage()
                                activity.openChooseGroupMemberB2B()
                                Task.forResult(null)
                            }
                        }, Task.UI_THREAD_EXECUTOR)
            } else {
                // ENTITY and GROUP_MEMBER share one path; any other type returns a faulted task,
                // which startSync hands to handleTaskError.
                when (entityType) {
                    EntityType.ENTITY -> {
                        Log.d(TAG, "ITS ENTITY")
                        loadEntitySyncContentsAndOpenHomeScreen()
                    }
                    EntityType.GROUP_MEMBER -> {
                        Log.d(TAG, "ITS GROUP MEMBER")
                        loadEntitySyncContentsAndOpenHomeScreen()
                    }
                    else -> Task.forError(RuntimeException("$entityType not a valid type."))
                }
            }

        } else {
            // syncConfiguration asserts the configuration is non-null after fetching, so if it is
            // still missing the task faults rather than looping back here.
            firstTime = false
            syncConfiguration()
        }
    }

    private fun syncConfiguration(): Task<Void> {
        Log.d()
        // Translations are requested only when localization is empty or downloadAll is set;
        // otherwise a completed task stands in. whenAll faults if either fetch faults, and
        // onSuccessTask then skips its body.
        return Task.whenAll(listOf(
                if (Localization.isEmpty() || downloadAll) RouteCore.getCore().onlineAppTranslations
                else Task.forResult(null),
                ConfigurationManager.tryFetchConfiguration()
        ))
                .onSuccessTask({
                    activity.updateUiFromConfigurationAnimated()
                    val configuration = ConfigurationManager.getConfiguration()!!
                    gotConfigurationV2(configuration)
                }, Task.UI_THREAD_EXECUTOR)
    }

    private fun loadEntitySyncContentsAndOpenHomeScreen(): Task<Void> {
        Log.d()
        Log.d(TAG, "Load entity")
        // This request is not awaited, so the sync goes ahead without waiting for the
        // translations.
        if (Localization.isEmpty()) {
            Log.d(TAG, "Requesting Localizations")
            RouteCore.getCore().onlineAppTranslations
        }

        // The flag is set only after entityV2 succeeds, so a failed load leaves it false and the
        // next run loads the entity again.
        if (Registry.hasChosenEntity) {
            return syncContentsAndOpenHomeScreen()
        } else {
            return EntityRepository.entityV2.onSuccessTask {
                Log.d(TAG, "Set choose entity flag")
                Registry.hasChosenEntity = true
                syncContentsAndOpenHomeScreen()
            }
        }
    }

    private fun syncContentsAndOpenHomeScreen(): Task<Void> {
        pickLanguage()
        Log.d(TAG, "Sync the app")
        // Both sync variants report progress through the activity's syncPercentage.
        val task = if (isSimpleSync) Sync.quickSyncB2B(activity.syncPercentage) else Sync.syncV2(downloadAll, activity.syncPercentage)
        // The sync time is recorded before the Loaded check, and a failing check throws, which
        // onSuccess turns into a faulted task; the continueWith below passes any such error to
        // handleTaskError before the task goes back to the caller's chain.
        return task.onSuccess({
            Log.d(TAG, "Sync finished")
            Registry.baseMultimediaUrl = RouteCore.getCore().anyBaseMultimediaUrl

            checkForInsiderTips()
            Registry.lastSuccessfulSync = Date()

            if (!hasOfflineDataToOpenHomeScreen()) {
                throw RuntimeException("$TAG: sync has finished but EntityConfig is not Loaded!")
            } else {
                activity.openHomeScreen()
            }
        }, Task.UI_THREAD_EXECUTOR)
                .continueWith({ activity.handleTaskError(it) }, Task.UI_THREAD_EXECUTOR)
                .makeVoid()
    }

    private fun checkForInsiderTips() {
        Log.d(TAG, "Check for insider tips")
        for (aRoute in RouteCore.getCore().routes) {
            if (aRoute.appSectionCode == Route.AppSectionCode.LOCAL_EXPERT) break
        }
    }

    private fun gotConfigurationV2(configuration: Configuration): Task<Void> {
        Log.d(TAG, "Got configuration typeID: " + configuration.entityType)
        return initApp()
    }

    private fun pickLanguage() {
        Log.d(TAG, "Setting the current language")
        SetupHelpers.chooseBestLanguageConfig()
    }

    companion object {

        @JvmField
        internal val TAG: String = SplashSync::class.java.simpleName

        /**
         * The default argument is evaluated on each call. Example: with cached data, syncOk false
         * and no network, the result is true (skip); without cached data the result is always
         * false.
         */
        fun canSkipSync(isOffline: Boolean = !NetworkingUtils.isConnectedToANetwork()): Boolean {
            val hasRequestedSync = Registry.syncOk
            val hasData = hasOfflineDataToOpenHomeScreen()
            val skipSync = hasData && (hasRequestedSync || isOffline)
            GuestHelper.get().log("Sync.canSkipSync:  (syncOk $hasRequestedSync || isOffline $isOffline) && hasData $hasData => " + if (skipSync) "SKIP!" else "SYNC!")
            return skipSync
        }

        fun canSkipSyncSingle(): Single<Boolean> {
            val hasData = EntityConfig.status.firstOrError().map { it is EntityConfig.Status.Loaded }
            val isOffline = NetworkUtils.serverAccessibleSingle()

            // the second value is true when the server is accessible
            return Singles.zip(hasData, isOffline, { loaded, isOffline ->
                val requestedSync = Registry.syncOk
                // Example: loaded true, syncOk false and server reachable gives true && (false ||
                // false), which is false, so a sync runs.
                val skipSync = loaded && (requestedSync || !isOffline)
                Log.r(TAG, "canSkipSyncSingle: loaded $loaded && (syncOk $requestedSync || isOffline ${!isOffline}) => " + if (skipSync) "SKIP!" else "SYNC!")
                skipSync
            })
        }

        fun hasOfflineDataToOpenHomeScreen(): Boolean {
            // blockingGet blocks the calling thread until the status stream emits, and throws if
            // the stream ends without emitting.
            return EntityConfig.status.firstOrError().blockingGet() is EntityConfig.Status.Loaded
        }
    }
}
