/*
 * Hosts the home screen: it checks that configuration and entity exist, then follows the entity
 * status stream and builds the home UI once the status is Loaded. Any other status sends the user
 * back to the splash screen or closes the activity. Inside each Loaded status, the home adapter is
 * rebuilt on every language, unit system or membership status change. Intent extras can show a
 * notification dialog or open a guest assistant screen. The companion object blocks while it waits
 * for a loaded entity, then puts its logo on a navigation bar.
 */
package com.zalletra.home

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView

import com.renleren.common.CFActivity
import com.renleren.common.CFApp
import com.renleren.common.extensions.CFDuration
import com.renleren.common.extensions.debugLog
import com.renleren.common.extensions.mapNotNull
import com.renleren.common.extensions.subscribeErrors
import com.renleren.common.utils.ImageUtils
import com.renleren.common.utils.Log
import com.renleren.common.utils.UIL
import com.renleren.common.utils.UnitUtils
import com.zalletra.ads.WrapperAdView
import com.zalletra.api.Layout
import com.zalletra.app.AppObservables
import com.zalletra.app.AppRouteResolver
import com.zalletra.app.BasicRouting
import com.zalletra.app.EntityConfig
import com.zalletra.app.NavBar
import com.zalletra.app.Notif
import com.zalletra.app.SplashScreen
import com.zalletra.app.T
import com.zalletra.checkinnonius.CheckinNoniusRepositoryInterface
import com.zalletra.common.ShortcutAdapter
import com.zalletra.common.ShortcutItem
import com.zalletra.common.keys.StatisticConstants
import com.zalletra.common.objects.AppStorage
import com.zalletra.eventnotifications.EventNotificationsAdhocRepository
import com.zalletra.eventnotifications.EventNotificationsRepository
import com.zalletra.guest.GuestHelper
import com.zalletra.home.v2.NewHomeManager
import com.zalletra.membership.MembershipRepositoryInterface
import com.zalletra.services.ConfigurationManager
import com.zalletra.services.EntityRepository
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.Observables

import java.util.concurrent.TimeoutException

import kotlin.math.roundToInt

import org.koin.standalone.KoinComponent
import org.koin.standalone.get
import org.koin.standalone.inject

import pt.beware.RouteCore.RouteCore
import pt.beware.common.Localization

@Suppress("DEPRECATION")
class HomeActivity : CFActivity(), KoinComponent {

    val shortcutHelper: ShortcutHelper by lazy { ShortcutHelper(this) }
    private val membershipRepo: MembershipRepositoryInterface by inject()

    var shortcutsView: RecyclerView? = null

    init {
        // Resolves the ad-hoc repository; the instance is not kept.
        get<EventNotificationsAdhocRepository>()
    }

    private val eventNotificationsRepo: EventNotificationsRepository = get()
    /**
     * Created on first access and fed by the shortcut helper's observable, so both share one
     * shortcut source.
     */
    val shortcutsViewAdapter: ShortcutAdapter by lazy { ShortcutAdapter(this, shortcutHelper.shortcutsObs) }
    var adViews = mutableListOf<WrapperAdView>()
    private val entity by lazy { EntityRepository.getEntity() }
    private val config by lazy { ConfigurationManager.getConfiguration() }
    /**
     * Holds the main status subscription so onDestroy can dispose it.
     */
    private var disposables: List<Disposable>? = null
    /**
     * Stays null until the first Loaded status arrives, so the adapter refresh below uses a safe
     * call.
     */
    private var homeV2: NewHomeManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Both values are lazy, so this first access loads them. If either is missing, the log
        // names which one: only the entity missing gives " Entity is null!", which trim turns into
        // "Entity is null!". The activity then restarts the splash screen with clear-top and
        // new-task flags, and the return skips all further setup.
        if (config == null || entity == null) {
            Log.i(TAG, (StringBuilder().let {
                if (config == null) it.append("Config is null!")
                if (entity == null) it.append(" Entity is null!")
                it
            }).trim().toString())
            startActivity(Intent(this, SplashScreen::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            finish()
            return
        }

        Localization.getCurrentLanguage()

        RouteCore.getCore().trimCache()

        LocationUpdater.updateLocation(this)

        // Stay validation gets a launcher-style intent that points back at this activity.
        GuestHelper.get().get<CheckinNoniusRepositoryInterface>().activateStayValidation(Intent(CFApp.getStoredContext(), HomeActivity::class.java).setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER))

        // On creation both extras are handled; onNewIntent handles only the notification text.
        handlePendingNotificationText(intent)
        handlePendingScreen(intent)

        // GDPR
        checkOpenGDPR(this)
            .subscribeErrors(TAG, "GDPR")

        // MAIN
        disposables = listOf(EntityConfig.status
                                 .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                                 .debugLog(TAG, "EntityConfig1")
                                 .observeOn(AndroidSchedulers.mainThread())
                                 .doOnNext { loaded ->
                                     if (loaded is EntityConfig.Status.NotConfigured) {
                                         // NotConfigured closes the activity without going back to
                                         // splash. The isFinishing check stops later emissions
                                         // from calling finish again.
                                         if (!isFinishing) {
                                             Log.w(TAG, "Entity Status is 'NotConfigured'! Finishing!")
                                             finish()
                                         }
                                     } else if (loaded !is EntityConfig.Status.Loaded) {
                                         // Any status that is neither NotConfigured nor Loaded
                                         // sends the user to the splash screen once, then
                                         // finishes.
                                         if (!isFinishing) {
                                             startActivity(Intent(this, SplashScreen::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                                             Log.w(TAG, "Entity Status is not LOADED! Starting Sync!")
                                             finish()
                                         }
                                     }
                                 }
                                 .mapNotNull { it as? EntityConfig.Status.Loaded }
                                 .debugLog(TAG, "EntityConfig2")
                                 .observeOn(AndroidSchedulers.mainThread())
                                 .doOnNext { loaded ->
                                     AppStorage.getInstance(CFApp.getStoredContext()).set("currentEntityID", loaded.entity.id)

                                     // The stored value names a key. That key is removed for this
                                     // entity, and then the marker entry itself is removed so the
                                     // cleanup runs only once.
                                     AppStorage.getInstance(CFApp.getStoredContext()).getAsString("thisKeyShouldBeDeleted")?.let {
                                         Log.d("VoipTrack", "$TAG-onCreate and $it is removed for ${loaded.entity.id}")
                                         AppStorage.getInstance(CFApp.getStoredContext()).remove(it, loaded.entity.id)
                                         AppStorage.getInstance(CFApp.getStoredContext()).remove("thisKeyShouldBeDeleted")
                                     }

                                     // Sections layout is used only when the configured layout
                                     // string equals the Sections enum name. Each Loaded emission
                                     // replaces homeV2 with a new manager.
                                     setupNewUI(loaded, Layout.Sections.name == loaded.settings.appConfig.layout)
                                 }
                                 .switchMapCompletable { loaded ->
                                     val languageOrUnitChanged: Observable<Unit> = Observable.merge(
                                         AppObservables.currentLanguage
                                             .distinctUntilChanged()
                                             .map { Unit },
                                         UnitUtils.currentUnitSystem
                                             .distinctUntilChanged()
                                             .map { Unit },
                                     )
                                     // distinctUntilChanged drops repeated identical membership
                                     // values, so equal emissions cause no extra rebuild.
                                     val membershipStatusChanged = membershipRepo.membershipStatusBarObservable
                                         .distinctUntilChanged()

                                     // combineLatest starts only after both sources have emitted
                                     // once, then rebuilds the adapter on each later change from
                                     // either. Because the upstream uses switchMapCompletable, a
                                     // newer Loaded status cancels this inner stream.
                                     Observables.combineLatest(languageOrUnitChanged, membershipStatusChanged).flatMapCompletable { (lang, membership) ->
                                         Completable.fromAction { homeV2?.setupAdapter(loaded, membership.item) }
                                     }
                                 }
                                 .debugLog(TAG, "EntityConfig3")
                                 .subscribeErrors(TAG, "Home Screen")
        )
    }

    /**
     * Only useSections is used; the Loaded data is passed later through setupAdapter.
     */
    private fun setupNewUI(data: EntityConfig.Status.Loaded, useSections: Boolean) {
        homeV2 = NewHomeManager(this, useSections).also { it.setup() }
    }


    /**
     * With open=request and requestid=42 this opens request 42. If requestid is missing, it reads
     * the default -1 and the request list opens instead.
     */
    private fun handlePendingScreen(intent: Intent) {
        if (intent.getStringExtra("open") == "chat") AppRouteResolver.asPendingContextRunnable(BasicRouting.GuestAssistant)(this)
        if (intent.getStringExtra("open") == "request") {
            val requestId = intent.getLongExtra("requestid", -1L)
            if (requestId != -1L) {
                AppRouteResolver.asPendingContextRunnable(BasicRouting.GuestAssistantRequest(requestId))(this)
            } else {
                AppRouteResolver.asPendingContextRunnable(BasicRouting.GuestAssistantRequests)(this)
            }
        }
    }

    /**
     * Shows the "txt" extra in a dialog with the default notification title; the OK button has no
     * listener and only closes the dialog.
     */
    private fun handlePendingNotificationText(intent: Intent) {
        intent.getStringExtra("txt")?.let {
            AlertDialog.Builder(this)
                .setTitle(Notif.defaultTitle(this))
                .setMessage(it)
                .setPositiveButton(T("ok"), null)
                .show()
        }
    }

    /**
     * Screen extras on a new intent are not handled here, only the notification text.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handlePendingNotificationText(intent)
    }

    /**
     * Updates the location again on each start and tells every ad view that it is visible again.
     */
    override fun onStart() {
        super.onStart()
        LocationUpdater.updateLocation(this)
        GuestHelper.get().onHomeStart(this)
        for (ad in adViews) {
            ad.willReappear()
        }
    }

    override fun onResume() {
        super.onResume()
        GuestHelper.get().onHomeResume(this)
        // Analytics failures are logged and never stop onResume.
        try {
            StatisticConstants.analytics.screen(this, "HOME_SCREEN")
        } catch (e: Exception) {
            Log.e(TAG, "exception", e)
        }

    }

    override fun onStop() {
        super.onStop()
        GuestHelper.get().onHomeStop(this)
        // Saves stored values on each stop, which includes the entity id written above.
        AppStorage.getInstance(CFApp.getStoredContext()).save()
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onDestroy() {
        // Disposed before super.onDestroy; the ON_DESTROY binding ends the same chain as well.
        disposables?.forEach(Disposable::dispose)
        super.onDestroy()
    }

    /**
     * blockingFirst blocks the caller until the shortcut observable emits its first list.
     */
    @Deprecated("Only used by Acme. Use the observable version.")
    val shortcuts: List<ShortcutItem> get() = shortcutHelper.shortcutsObs.blockingFirst()

    companion object {
        const val OFFLINE = "offline"
        private val TAG = HomeActivity::class.java.simpleName
        // Converts 83 density-independent units to pixels: density 2.0 gives 166, and 2.625 gives
        // 217.875, which rounds to 218.
        val shortcutsHeight = (83 * ImageUtils.density).roundToInt()

        @Suppress("unused", "OfflaggedIssue")
        fun placeLogoOnNavbar(navBar: NavBar, openEntityActivity: View.OnClickListener?) {
            // Blocks the calling thread until the first Loaded status or this timeout. A timeout
            // error gets a message that names the source, then onErrorComplete turns any error
            // into an empty result, so the logo url becomes null.
            val duration = CFDuration(1, 13)
            EntityConfig.status
                .mapNotNull { it as? EntityConfig.Status.Loaded }.firstOrError()
                .timeout(duration.getLongValue(), duration.asTimeUnit)
                .onErrorResumeNext { t: Throwable ->
                    // Names the source of a timeout in the error message
                    Single.error<EntityConfig.Status.Loaded>(
                        if (t is TimeoutException) TimeoutException(t.message!!.replaceFirst("The source", "${EntityConfig.TAG}.blockingGet")) else t
                    )
                }
                .toMaybe().onErrorComplete()
                .blockingGet()
                ?.settings?.appConfig?.logo?.url
                .let {
                    // The ImageView replaces the nav bar title whether or not a url was found, and
                    // gets the optional click listener.
                    val logo = ImageView(navBar.context)
                    logo.scaleType = ImageView.ScaleType.CENTER_INSIDE
                    logo.background = null
                    navBar.replaceTitle(logo)
                    openEntityActivity?.let { logo.setOnClickListener(it) }
                    // With a configured logo url, the bar switches to a white background with the
                    // theme's over-white color before the image loads.
                    if (it != null) {
                        navBar.setForegroundColor(AppObservables.currentTheme.colorOverWhite)
                        navBar.setBgColor(Color.WHITE)
                        UIL.displayImage(it, logo)
                    } else {
                        // Without a url, the image comes from getLogo, which can also be null.
                        UIL.displayImage(getLogo(), logo)
                    }
                }
        }

        // Prefers the entity's logoBC, falls back to the configuration's, and returns null when
        // neither is available.
        private fun getLogo(): String? {
            return EntityRepository.tryGetEntity()?.logoBC
                ?: ConfigurationManager.getConfiguration()?.logoBC

        }
    }

}
