package com.zalletra.app

import android.content.Context
import android.content.Intent
import android.location.Location
import android.os.Build
import com.google.android.gms.location.LocationRequest
import com.renleren.common.CFApp
import com.renleren.common.utils.DeviceDetails
import com.renleren.common.utils.LocalizationUtils
import com.renleren.common.utils.Log
import com.renleren.common.utils.UIL
import com.zalletra.ads.AdPrefs
import com.zalletra.bill.CheckoutRepository
import com.zalletra.bill.CheckoutRepositoryInterface
import com.zalletra.checkinnonius.checkinNoniusKoinModule
import com.zalletra.checkinpestana.Bd.staysModule
import com.zalletra.checkinpestana.checkinPestanaKoinModule
import com.zalletra.common.EntityTheme
import com.zalletra.common.EntityThemeImpl
import com.zalletra.common.ImageCache
import com.zalletra.common.Registry
import com.zalletra.common.ShortcutItem
import com.zalletra.common.commonKoinModule
import com.zalletra.entity.EntityMember
import com.zalletra.eventnotifications.eventNotificationsKoinModule
import com.zalletra.flutterModule.fluttermodule
import com.zalletra.guest.GuestHelper
import com.zalletra.guest.INotificationDisplayer
import com.zalletra.guest.ToastNotificationDisplayer
import com.zalletra.guestassistant.guestAssistantKoinModule
import com.zalletra.guestassistant.initGuestAssistantModule
import com.zalletra.initEmoji
import com.zalletra.membership.membershipModule
import com.zalletra.requests.RequestFormActivity
import com.zalletra.services.AppDatabaseHelper
import com.zalletra.services.ConfigurationManager
import com.zalletra.services.EntityRepository
import com.zalletra.tvRemote.tvRemoteKoinModule
import com.zalletra.voip.sipModule
import com.jakewharton.rx.replayingShare
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import org.koin.android.ext.android.startKoin
import org.koin.dsl.module.module
import pt.beware.RouteCore.RouteCoreHelper
import pt.beware.RouteCore.Sync.MySightApi
import pt.beware.common.Localization
import xyz.norronex.rxplayservices.locationservices.RxFusedLocationApi

/**
 * The app's Application. Gives the theme, switches the group member or entity the app shows, and
 * clears the user's data.
 */
open class BaseApp : CFApp() {

    /** Tracks whether the app is in the foreground (and stops the GPS in the background). */
    val lifecycleHandler = LifecycleHandler()

    /**
     * Sets up what the code reads before use, in order: logging, the device and build
     * observables, the theme, the translations, RouteCore with the content server and the app id,
     * the Koin modules, the routers (AppRouter last, as it resolves every route), the lifecycle
     * handler and the guest hooks.
     */
    override fun init(currentVersion: Int, previousVersion: Int) {
        Log.setConsoleLogging(isTestDevice())
        initEmoji()
        ImageCache.init(this)
        AdPrefs.init(this)
        registerActivityLifecycleCallbacks(lifecycleHandler)

        AppObservables.log = { Log.d(TAG, it) }
        AppObservables.isDemoF = { GuestHelper.get().demoDevice }
        AppObservables.build = BuildSettings(false, false, Server.Prod, isTestDevice())
        AppObservables.system = DeviceObservablesImpl(this)
        AppObservables.gpId = Registry.deviceId
        AppObservables.appStoreId = packageName
        AppObservables.deviceDetails = DeviceDetails(Registry.deviceId, Build.VERSION.RELEASE, Build.MANUFACTURER,
                Build.BRAND, Build.DEVICE, Build.MODEL, packageName, versionName(), currentVersion, null)
        AppObservables.setupThemeObservables(this)
        AppObservables.requestListAsShortcuts = { ctx -> EntityRepository.getEntity()?.getEntityRequests().orEmpty().mapNotNull { request -> request.requestType?.let { ShortcutItem(it.name, it.image, RequestFormActivity.getIntent(ctx, request)) } } }

        t = { key -> key?.let { Localization.tf(it) } ?: "" }

        RouteCoreHelper.Configure(RouteCoreHelper.RouteCoreConfigurationOptions().apply {
            helperClass = AppDatabaseHelper::class.java
            server = CONTENT_SERVER
            appId = Registry.appId ?: 0
        })
        Localization.init()
        Localization.getLanguageCode()?.let { AppObservables.currentLanguage.onNext(LocalizationUtils.Lang(it)) }

        startKoin(this, listOf(appModule, commonKoinModule, guestAssistantKoinModule, membershipModule,
                tvRemoteKoinModule, eventNotificationsKoinModule, sipModule, checkinNoniusKoinModule,
                fluttermodule, staysModule, checkinPestanaKoinModule, module {
            single<CheckoutRepositoryInterface> { CheckoutRepository() }
            single<INotificationDisplayer> { ToastNotificationDisplayer() }
        }))
        initGuestAssistantModule()
        AppRouteResolver.resolvers.add(AppRouter())

        GuestHelper.get().onCreateApp(this, currentVersion, previousVersion)
        GuestHelper.get().onAppInit(this)
    }

    private fun versionName(): String =
            packageManager.getPackageInfo(packageName, 0).versionName ?: ""

    /** The device's connectivity, location and foreground state, from the app's own observables. */
    private class DeviceObservablesImpl(private val app: BaseApp) : DeviceObservables {

        override var lastLocation: Location? = null

        override val internetConnected: Observable<Boolean> get() = NetworkObservable.internetConnectionObservable

        override val serverReachable: Observable<Boolean> get() = NetworkObservable.serverReachable

        override fun getServerReachableOrException(): Completable = NetworkObservable.serverReachableOrException

        override val appInForeground: Observable<Boolean> get() = app.lifecycleHandler.isInForegroundObservable

        override val locations: Observable<Location> by lazy {
            RxFusedLocationApi(app).requestLocationUpdates(LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY))
                    .doOnNext { lastLocation = it }
                    .replayingShare()
        }

        override val location: Single<Location> get() = locations.firstOrError()
    }

    companion object {
        private val TAG = BaseApp::class.java.simpleName

        /** The content server that RouteCore syncs from. */
        const val CONTENT_SERVER = "http://app.hospitality-portal.example/"

        private val entityTheme: EntityTheme by lazy { EntityThemeImpl() }

        /** Whether body texts use the app's own font instead of the system one. */
        @JvmStatic
        var customTypeFaceOnBody: Boolean = false

        @JvmStatic
        fun theme(): EntityTheme = entityTheme

        @JvmStatic
        fun useCustomTypeFaceOnBody(): Boolean = customTypeFaceOnBody

        /**
         * Makes [member] the app the user sees: remembers the group's app id the first time, marks
         * a member as chosen and switches to the member's app id (the content server's too). The
         * old configuration is dropped so the next sync loads the member's.
         */
        @JvmStatic
        fun setNewMember(member: EntityMember) {
            Log.d(TAG, "New member: ${member.appId} ${member.entityName}")
            if (Registry.originalAppId == null) Registry.originalAppId = Registry.appId
            ConfigurationManager.clear()
            Registry.hasChosenMember = true
            Registry.appId = member.appId
            MySightApi.Get().setAppId(member.appId)
        }

        /** [setNewMember] and then the sync again from the splash screen. */
        @JvmStatic
        fun setNewMemberAndSync(member: EntityMember, context: Context) {
            setNewMember(member)
            val intent = Intent(context, SplashScreen::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }

        /**
         * Switches the app to the entity of a new pin: drops the configuration, the user's data
         * and the cached images, and makes [appId] the app's original and current id (the content
         * server's too).
         */
        @JvmStatic
        fun clearAndSetNewPin(appId: Int) {
            ConfigurationManager.clear()
            clearUserData()
            deleteAllImageFiles()
            Registry.originalAppId = appId
            Registry.appId = appId
            MySightApi.Get().setAppId(appId)
        }

        /** Forgets what the user chose and set in this app (chosen entity and member, filters). */
        @JvmStatic
        fun clearUserData() {
            Registry.clear()
        }

        /** Deletes the downloaded images, on disk and in memory. */
        @JvmStatic
        fun deleteAllImageFiles() {
            UIL.loader.clearMemoryCache()
            UIL.loader.clearDiskCache()
        }
    }
}
