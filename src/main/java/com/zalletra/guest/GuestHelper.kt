/*
 * Gives the app a set of overridable hooks whose base versions mostly do nothing or return neutral
 * values, plus one live job that reconfigures feature modules whenever entity configuration loads.
 * The companion's get() returns one shared instance, created on first use by reflection from
 * GUEST_CLASS, or a plain GuestHelper when that class is absent. Constructing the instance
 * subscribes updateModules to EntityConfig.status, so every Loaded status runs updateModulesFor.
 * That method merges many per-module Completables, waits for all of them, logs failures and then
 * completes, so one failing module neither stops the others nor ends the subscription.
 * Repositories and integrations are resolved through Koin, by lazy inject for fields and by get at
 * call time.
 */
package com.zalletra.guest

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.location.Location

import androidx.appcompat.app.AppCompatActivity

import bolts.Task

import com.renleren.common.CFApp
import com.renleren.common.PrefsHelper
import com.renleren.common.extensions.canLog
import com.renleren.common.extensions.mapNotNull
import com.renleren.common.utils.CodeUtils
import com.renleren.common.utils.Log
import com.renleren.common.utils.UrlUtils
import com.renleren.common.utils.uris.Cabify
import com.zalletra.BuildConfig
import com.zalletra.ads.Ad
import com.zalletra.ads.AdsList
import com.zalletra.api.Layout
import com.zalletra.app.BaseApp
import com.zalletra.app.CheckinBGuest
import com.zalletra.app.EntityConfig
import com.zalletra.app.EntityConfig.Status
import com.zalletra.app.EntitySettingsRepository
import com.zalletra.app.EntitySettingsStatus.EntitySettings as Settings
import com.zalletra.app.SplashSync
import com.zalletra.checkinbguest.Apis.ApiCheckinBGuest
import com.zalletra.checkinbguest.Apis.ApiCheckinBGuest.BGuestServer.PROD
import com.zalletra.checkinbguest.Apis.ApiCheckinBGuest.BGuestServer.STAGING
import com.zalletra.checkinbguest.Popups.CheckinBGuestIntegration
import com.zalletra.checkinnonius.CheckinNoniusRepositoryInterface
import com.zalletra.checkinpestana.CheckinPestanaIntegration
import com.zalletra.checkinpestana.CheckinPestanaRepositoryInterface
import com.zalletra.common.Registry
import com.zalletra.common.ShortcutItem
import com.zalletra.common.keys.StatisticConstants
import com.zalletra.concierge.maybeUpgradeConcierge
import com.zalletra.content.Content
import com.zalletra.flutterModule.FlutterIntegrationInterface
import com.zalletra.guestassistant.loadUser
import com.zalletra.guestassistant.api1.ParamBuilder
import com.zalletra.guestassistant.requests.RequestsRepository
import com.zalletra.guestassistant.user.User
import com.zalletra.guestassistant.user.UserRepositoryInterface
import com.zalletra.home.HomeActivity
import com.zalletra.membership.MembershipRepositoryInterface
import com.zalletra.mystays.MyStaysIntegration
import com.zalletra.newGroupMembers.NewChooseGroupMemberActivity
import com.zalletra.news.FlightsIntegration
import com.zalletra.plugins.OpenDoorProviderIntegration
import com.zalletra.plugins.TactalIntegration
import com.zalletra.plugins.TvRemoteIntegration
import com.zalletra.plugins.VOIPIntegration
import com.zalletra.requests.newRequests.UniworldChecker
import com.zalletra.services.Configuration
import com.zalletra.services.Entity
import com.zalletra.services.EntityType
import com.zalletra.stays.StaysIntegration

import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.exceptions.CompositeException
import io.reactivex.functions.Consumer
import io.reactivex.internal.functions.Functions
import io.reactivex.rxkotlin.zipWith

import kotlin.Pair
import kotlin.to

import org.koin.standalone.KoinComponent
import org.koin.standalone.get
import org.koin.standalone.inject

import unnamed.BillIntegration

/**
 * Open so that a subclass loaded by the companion can override any hook; KoinComponent provides
 * the inject and get calls used below.
 */
open class GuestHelper : KoinComponent {

    open fun resetDeviceManually(context: Context) {}

    /**
     * Reads the persisted demoDevice preference, whose default comes from
     * BuildConfig.allowCustomerSet.
     */
    open fun getPersistentDemo(): Boolean = demoDevice

    /**
     * The base version emits exactly one pair, labelled "empty", holding a new AdsList.
     */
    open fun getAds(language: String): Observable<Pair<String, AdsList>> = Observable.just(("empty" to AdsList()))

    open fun startWifiSettings(context: Context) {}

    open fun setDefaultUncaughtExceptionHandler(app: Application) {}

    open fun inquiry(activity: AppCompatActivity, delayOnCancel: Boolean): String = ""

    open fun logStartingAd(ad: Ad) {}

    open fun isCabifyIntegrationEnabled(): Boolean = false

    open fun maintenanceText(): String? = null

    /** Intent for the App setup Activity */
    open fun getSetupIntent(context: Context): Intent? = null

    open fun startGuestAdminActivity(context: Context) {}

    open fun hasUser(): Boolean = true

    /**
     * Synchronous form kept beside canSkipSyncSingle; both simply delegate to SplashSync.
     */
    @Suppress("DeprecatedCallableAddReplaceWith")
    @Deprecated("Use the async version")
    open fun canSkipSync(): Boolean = SplashSync.canSkipSync()

    open fun canSkipSyncSingle(): Single<Boolean> = SplashSync.canSkipSyncSingle()

    open fun showPlaceRatings(): Boolean = false

    /**
     * The base class has no onboarding screen, so any caller that reaches this without an override
     * gets a RuntimeException.
     */
    open fun getOnBoardingIntent(context: Context): Intent {
        throw RuntimeException("No.")
    }

    open fun demoAds(): Boolean = false

    /**
     * Writes at info level under TAG only when print is true; with print false nothing is logged.
     */
    open fun log(log: String, print: Boolean = true) { if (print) Log.i(TAG, log) }

    /**
     * An empty Maybe means no default room number, so subscribers get completion and no value.
     */
    open fun defaultRoomNumber(): Maybe<String> = Maybe.empty()

    open fun addAdditionalParamsToUserRegistration(conciergeApi: ParamBuilder) {}

    /**
     * An already finished Task with a null result, so callers that chain on it continue at once.
     */
    open fun additionSyncTask(): Task<*> = Task.forResult(null)

    open fun displayDeviceId(): String? = null

    open fun displayHtmlDeviceId(): String? = null

    open fun getAdditionalHomeShortcuts(homeActivity: Context): List<ShortcutItem> = ArrayList()

    open fun getAdditionalHomeShortcutsGroupMembersActivity(activity: NewChooseGroupMemberActivity,
                                                            shortcuts: List<ShortcutItem>) {}

    open fun getAdditionalHomeShortcutsObservable(context: Context): Observable<List<ShortcutItem>> =
        Observable.just(emptyList())

    open fun additionalScreenAnalytics(name: String?) {}

    open fun clickedSomethingOnHome() {}

    open fun blockReset(context: Context) {}

    open fun unblockReset(context: Context) {}

    // Maintenance ======

    open fun isInMaintenance(): Boolean = false

    /**
     * Returning false tells callers the app is not in maintenance and that no alert was shown.
     */
    open fun checkInMaintenanceAndAlert(context: Activity, finish: Boolean): Boolean = false

    open fun onAppInit(app: BaseApp) {}

    open fun onHomeCreate(context: HomeActivity) {}

    open fun onHomeResume(context: HomeActivity) {}

    open fun onHomeStart(context: HomeActivity) {}

    open fun onHomeStop(context: HomeActivity) {}

    /**
     * Not open, so subclasses cannot replace this empty hook.
     */
    fun onboardingOnStart() {}

    /**
     * Runs the concierge upgrade keyed on the previous version; an override that skips super also
     * skips that upgrade.
     */
    open fun onCreateApp(app: BaseApp, currentVersion: Int, previousVersion: Int) {
        maybeUpgradeConcierge(previousVersion)
    }

    open fun onLoading() {}

    open fun checkForUserPin(activity: HomeActivity): Boolean = false

    open fun urlForPbxTel(contact: String?, isReception: Boolean): String? = null

    open fun logLocation(location: Location, context: Context) { }

    /**
     * Requests a ride with no location, name or analytics content.
     */
    open fun startCabifyRide(context: Context) {
        startCabifyRide(context, null, null, null)
    }

    /**
     * With a null location or name the request is still built and Cabify.requestRide decides what
     * to send.
     */
    open fun startCabifyRide(context: Context,
                             location: Location?,
                             name: String?,
                             analyticsContent: Content<*>? = null) {
        // Analytics is recorded only when content is passed, and before the intent is started.
        analyticsContent?.analyticsDirectionsApp(StatisticConstants.AppForDirections.CABIFY)
        UrlUtils.tryStartIntent(context, Cabify.requestRide(context, location, name))
    }

    /**
     * False means the base class did not handle the notification, leaving it to other handlers.
     */
    open fun checkGuestNotification(context: Context, data: Map<String, String>): Boolean {
        return false
    }

    open fun checkForTwilioNotification(context: Context, data: Map<String, String>): Boolean {
        return false
    }

    open fun cabifyAdExists(): Boolean {
        return false
    }

    open fun hasAds() = false

    open fun setSystemLanguage(context: Context, language: String) {}

    /* MODULES ====================================================================================
    *
    *  i.e. Uses `koinComponent`
    */

    open val userRepository: UserRepositoryInterface by inject()
    /**
     * Resolved lazily from Koin on first access.
     */
    val entitySettings: EntitySettingsRepository by inject()

    /* PERSISTENCE ================================================================================
    */

    open var demoDevice: Boolean by PrefsHelper.BooleanPref(default = BuildConfig.allowCustomerSet, pref = CFApp.appPreferences)

    /* MODULES UPDATER=============================================================================
    *
    *  All configuration needed to be updated on entity update
    */

    open val notifListenerAvailable: Boolean = false

    /**
     * Created when the instance is built, so the subscription starts as soon as get() first
     * constructs the helper; the subscribe and dispose log hooks are attached only when canLog is
     * true.
     */
    val updateModules: Disposable = EntityConfig.status.mapNotNull { it as? Status.Loaded }
        .flatMapCompletable(::updateModulesFor)
        .run { if (canLog) doOnSubscribe { Log.v(TAG, "updateModules [Subscribe]" + if (CodeUtils.isMainThread()) " [MainThread]" else "") } else this }
        .run { if (canLog) doOnDispose { Log.v(TAG, "updateModules [Disposed]") } else this }
        .subscribe(Functions.EMPTY_ACTION, Consumer {
            // updateModulesFor turns module errors into completion, so errors here come from the
            // status stream or from building the Completable, such as a failing cast; a
            // CompositeException is unpacked so each inner cause is logged with its own stack
            // trace.
            if (it is CompositeException) {
                Log.w(TAG, "updateModules: error: ${it.message}")

                for (ce in it.exceptions)
                    Log.w(TAG, "  \\--> updateModules: error ${ce.message}", ce)
            } else {
                Log.w(TAG, "updateModules: error: $it", it)
            }
        })

    /**
     * Runs for each Loaded status; the arguments below are evaluated eagerly, so any work a
     * refreshConfig call does before returning happens now, while fromAction bodies run only on
     * subscription.
     */
    private fun updateModulesFor(loaded: Status.Loaded): CompletableSource {

        Log.i(TAG, "updateModules: Starting")

        val settings = loaded.settings
        // Both casts throw if the types differ, and the exception goes to the error consumer above
        // and ends updateModules.
        val config = loaded.config as Configuration
        val entity = loaded.entity as Entity

        // mergeArrayDelayError subscribes to every entry together and reports errors only after
        // all have finished; onErrorComplete then hides them, so the next Loaded status is still
        // processed.
        return arrayOf(
                loadCachedUser(config, entity),

                Completable.fromAction {
                    // With no B-Guest configuration the integration is disabled and the server
                    // falls back to STAGING; PROD is chosen only when prodServer is exactly true.
                    val guest = CheckinBGuest.make(settings)
                    CheckinBGuestIntegration.config(guest != null)
                    ApiCheckinBGuest.server = if (guest?.prodServer == true) PROD else STAGING
                },

                noniusCheckin(loaded),

                tv(settings),
                pestana(settings),
                doorLock(settings),
                flights(settings),
                yourStays(config, entity, settings),
                radios(settings),
                bill(settings),
                myStays(settings),
                groupLayout(loaded, settings),
                uniworld(settings.additionalConfigs["uniworld_url"] as? String),
                tactal(loaded),
                sip(settings),
                setMembership(loaded),
                flutter(loaded)
        )
                .let { Completable.mergeArrayDelayError(*it) }
                .doOnError { Log.w(TAG, "updateModules1 Error -> Completing.", it) }
                .onErrorComplete()
                .doOnComplete { Log.i(TAG, "updateModules: Done") }
    }

    /**
     * Only a String under "uniworld_url" counts; a missing or non-string value gives null and the
     * checker is not started.
     */
    private fun uniworld(uniworldUrlInput: String?): Completable {
        // Adds a trailing slash when missing, so "abc" becomes "abc/", while an empty string or
        // "abc/" stays as it is.
        val uniworldUrl = uniworldUrlInput?.let { if (it.isNotEmpty() && !it.endsWith("/")) "$it/" else it }
        return Completable.fromAction {
            if (uniworldUrl != null) {
                get<UniworldChecker>().start()
            }
        }
    }

    /**
     * The Completable from the Koin-resolved integration joins the merge in updateModulesFor.
     */
    private fun flutter(loaded: Status.Loaded) = get<FlutterIntegrationInterface>().refreshConfig(loaded)

    private fun setMembership(loaded: Status.Loaded) = get<MembershipRepositoryInterface>().refreshConfig(loaded.entity.id, loaded.settings)

    /**
     * Refreshes Nonius check-in for the loaded entity id and its settings.
     */
    private fun noniusCheckin(loaded: Status.Loaded) = get<CheckinNoniusRepositoryInterface>().refreshConfig(loaded.entity.id, loaded.settings)

    /**
     * Builds a launcher-style Intent for HomeActivity from the stored application context and
     * hands it to stay validation.
     */
    fun noniusCheckinLoop() {
        get<CheckinNoniusRepositoryInterface>().activateStayValidation(
                Intent(CFApp.getStoredContext(), HomeActivity::class.java)
                        .setAction(Intent.ACTION_MAIN)
                        .addCategory(Intent.CATEGORY_LAUNCHER)
        )
    }

    private fun tv(settings: Settings) = get<TvRemoteIntegration>().refreshConfig(settings)

    private fun sip(settings: Settings) = get<VOIPIntegration>().refreshConfig(settings)

    /**
     * Runs in order: the repository refresh subscribes only after the integration refresh
     * completes, and is skipped if that one fails.
     */
    private fun pestana(settings: Settings): Completable {
        return Completable.concatArray(
            CheckinPestanaIntegration.refreshConfig(settings),
            get<CheckinPestanaRepositoryInterface>().refreshConfig(settings)
        )
    }

    /**
     * radiosAction(settings) is evaluated while updateModulesFor builds its array; the action it
     * returns runs on subscription.
     */
    private fun radios(settings: Settings) = Completable.fromAction(radiosAction(settings))

    private fun checkinBGuest(settings: Settings) = Completable.fromAction {
        val guest = CheckinBGuest.make(settings)
        CheckinBGuestIntegration.config(guest != null)
        ApiCheckinBGuest.server = if (guest?.prodServer == true) PROD else STAGING
    }

    private fun doorLock(settings: Settings): Completable {
        return get<OpenDoorProviderIntegration>().refreshConfig(settings)
    }

    /**
     * A null airports list is passed on as null; a missing or blank "default_airport" passes the
     * list unchanged.
     */
    private fun flights(settings: Settings) = Completable.fromAction {
        FlightsIntegration.setAirportCodes(settings.appConfig.airports?.let { airports ->
            (settings.additionalConfigs["default_airport"] as? String)?.trim()?.takeIf { it.isNotEmpty() }?.let { default ->
                // moves the default airport to the top of the list
                airports.indexOfFirst { it.iata == default }.let {
                    // For airports A, B, C with default C, index 2 is removed and put first,
                    // giving C, A, B; an index of 0 or -1 leaves the order as it was.
                    airports.toMutableList().apply { if (it > 0) add(0, removeAt(it)) }
                }
            } ?: airports
        })
    }

    private fun bill(settings: Settings) = Completable.fromAction {
        // Only the presence of the "bill" key matters, whatever its value.
        BillIntegration.setShortcutEnabled(settings.additionalConfigs.containsKey("bill"))
    }

    private fun myStays(settings: Settings) = Completable.fromAction {
        // Passes checkInType as given; the integration decides what enables the shortcut.
        MyStaysIntegration.setShortcutEnabled(settings.appConfig.checkInType)
    }

    private fun tactal(loaded: Status.Loaded) = Completable.fromAction { get<TactalIntegration>().refresh(loaded) }

    private fun yourStays(config: Configuration, entity: Entity, settings: Settings) = Completable.fromAction {
        // Either spelling of the key enables the shortcut.
        StaysIntegration.isShortcutEnabled = (settings.additionalConfigs.containsKey("your_stays")
                || settings.additionalConfigs.containsKey("yourStays"))
        // Group entities rebuild the whole cache from settings, while others only add or update
        // their own entry.
        if (config.entityType == EntityType.GROUP) {
            // group members are referenced by their app id
            StaysIntegration.pesId2EntityNameCache = settings.yourStaysPesId2GroupMembers
                    .filterValues { it != null }
                    .takeIf { it.isNotEmpty() }
                    ?.let { groupMembers ->
                        val entityNames = entity.entityMembers.map { it.appId to it.entityName }.toMap()
                        // With members appId 7 named "North" and a mapping "P1" to 7, the cache
                        // becomes "P1" to "North"; ids with no matching member are dropped, and if
                        // no mapping has a non-null value the cache is set to null.
                        groupMembers.mapNotNull { (pesId, appId) -> entityNames[appId.toInt()]?.let { pesId to it } }.toMap()
                    }
        } else {
            (settings.additionalConfigs["PESID"] as? String)?.let { pesId ->
                val cache = StaysIntegration.pesId2EntityNameCache ?: emptyMap()
                // Writes a new map only when the stored name differs, keeping entries for other
                // PES ids.
                if (cache[pesId] != config.name) {
                    StaysIntegration.pesId2EntityNameCache = cache.toMutableMap().apply { put(pesId, config.name) }
                }
            }
        }
    }

    /**
     * Group entities have no per-entity user, so nothing is loaded for them.
     */
    private fun loadCachedUser(config: Configuration, entity: Entity): Completable {
        if (config.entityType == EntityType.GROUP) return Completable.complete()

        // Each blockingFirst blocks the calling thread until userObservable emits; the three
        // checks together recognise the empty user placeholder.
        if (userRepository.userObservable.blockingFirst().accessToken == null &&
                userRepository.userObservable.blockingFirst().serverId == 0L &&
                userRepository.userObservable.blockingFirst().toString() == "NO USER") {
            Log.e("No user detected, not initializing user cache")
            return Completable.complete()
        }

        // Pairs the first in-memory user, or User.NONE if the stream completes without one, with
        // the user cached for this entity id.
        return userRepository.userObservable.first(User.NONE)
                .zipWith(loadUser(entity.id.toLong()))
                .flatMapCompletable { (userInMem, userInCache) ->
                    when {
                        // Same server id on both sides means the right user is already active.
                        userInMem.serverId == userInCache.serverId -> Completable.complete()
                        // A real cached user with a positive server id is registered as a copy
                        // with id 1.
                        userInCache != User.NONE && userInCache.serverId > 0 -> {
                            Log.v(TAG, "loadCachedUser -> Loading User in cache for current Entity:\n$entity\nCached $userInCache")
                            // The request fetch starts only after registration completes, as a
                            // separate subscription, so updateModules does not wait for it and its
                            // errors are only logged.
                            userRepository.register(userInCache.copy(id = 1L)).doOnComplete {
                                Log.v(TAG, "Cached User registered!")

                                Log.d("Load_requests_for_the_user", "Start Loading requests...")
                                val repository = get<RequestsRepository>()
                                // retry(10) resubscribes the whole chain, latest requests then
                                // notes, up to ten more times after a failure.
                                repository.fetchLatest()
                                        .doOnComplete(requestsFetchedAction)
                                        .andThen(Completable.defer { repository.fetchLatestNotes() })
                                        .retry(10)
                                        .subscribe(requestsLoadedAction, Consumer { Log.w(TAG, "loadCachedUser: requests fetch error", it) })
                            }
                        }

                        else -> {
                            // Reached when the cached user is User.NONE or has a server id of zero
                            // or less.
                            Log.v(TAG, "No Cached User to load.")
                            Completable.complete()
                        }
                    }
                }
    }

    /**
     * Non-group entities leave Registry.groupUsesNewLayout untouched.
     */
    private fun groupLayout(loaded: Status.Loaded, settings: Settings): Completable {
        return Completable.fromAction {
            if ((loaded.config as Configuration).entityType == EntityType.GROUP) {
                Log.v(TAG, "updateModules - entity is GROUP - setting `Registry.groupUsesNewLayout` to ${settings.appConfig.layout == Layout.Sections.name}")
                // True only when the layout string equals the name of Layout.Sections.
                Registry.groupUsesNewLayout = settings.appConfig.layout == Layout.Sections.name
            }
        }
    }

    companion object {

        /**
         * Created on the first get(); only ClassNotFoundException falls back to the base class, so
         * other reflection or cast errors reach the caller.
         */
        private val instance: GuestHelper by lazy {
            try {
                Class.forName(GUEST_CLASS).newInstance() as GuestHelper
            } catch (e: ClassNotFoundException) {
                GuestHelper()
            }
        }
        /**
         * Always the base GuestAnalytics, created on the first call to analytics().
         */
        private val analyticsInstance: GuestAnalytics by lazy { GuestAnalytics() }

        @JvmStatic
        fun get() = instance

        @JvmStatic
        fun analytics() = analyticsInstance

        val TAG: String = GuestHelper::class.java.simpleName
        /**
         * Fully qualified name of the subclass that get() tries to instantiate.
         */
        private val GUEST_CLASS: String = "com.zalletra.guest.GuestHelperImpl"
        private val ANALYTICS_CLASS: String = "com.zalletra.guest.GuestAnalyticsImpl"
    }

}
