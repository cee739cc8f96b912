/*
 * Builds the list of shortcuts for the home bar and keeps it current. shortcutsObs builds the list
 * once at start and again on each AppObservables.shortcutRefresher emission. Each build reads the
 * configured views once and combines every integration's shortcut stream with the request
 * shortcuts, in that order. Integrations looked up in Koin that are not registered are left out.
 */
package com.zalletra.home

import android.app.Activity
import com.renleren.common.extensions.Optional
import com.renleren.common.utils.Log
import com.zalletra.app.AppObservables
import com.zalletra.app.Router
import com.zalletra.checkinbguest.Popups.CheckinBGuestIntegration
import com.zalletra.checkinpestana.CheckinPestanaIntegration
import com.zalletra.common.ShortcutItem
import com.zalletra.membership.MembershipRepositoryInterface
import com.zalletra.mystays.MyStaysIntegration
import com.zalletra.plugins.OpenDoorProviderIntegration
import com.zalletra.plugins.TactalIntegration
import com.zalletra.plugins.TvRemoteIntegration
import com.zalletra.plugins.VOIPIntegration
import com.zalletra.radio.RadioIntegration
import com.zalletra.screens.model.AppScreen
import com.zalletra.services.ConfigurationManager
import com.zalletra.stays.StaysIntegration
import io.reactivex.Observable
import org.koin.standalone.KoinComponent
import org.koin.standalone.get
import unnamed.BillIntegration

/**
 * Gathers the home shortcut bar: the configured views marked as shortcuts, then the shortcuts each
 * integration (door, stays, check-in, radio, TV, phone, membership, ...) currently offers, then the
 * request shortcuts. Rebuilt on AppObservables.shortcutRefresher.
 */
class ShortcutHelper(private val activity: Activity) : KoinComponent {

    /** The current shortcut list, replayed to late subscribers. */
    val shortcutsObs: Observable<List<ShortcutItem>> by lazy {
        // startWith(Unit) triggers the first build without waiting for a refresh, and switchMap
        // drops the previous build's subscriptions on each refresh. replay(1).autoConnect() shares
        // one chain among all subscribers, connecting on the first one and never disconnecting.
        AppObservables.shortcutRefresher
                .startWith(Unit)
                .switchMap { combined() }
                .replay(1)
                .autoConnect()
    }

    private fun viewShortcuts(): List<ShortcutItem> {
        val screens = ConfigurationManager.getConfiguration()?.screens ?: return emptyList()
        // A view's shortcutName falls back to its name; with no configuration loaded there are no
        // view shortcuts.
        return screens.flatMap { it.views }
                .filter { it.hasShortcut() }
                .map { view -> ShortcutItem(view.shortcutName ?: view.name, view.shortcutIcon, Router.getSingleScreenIntent(activity, AppScreen.makeScreen(view))) }
    }

    /** Integrations registered in Koin; one that is not registered offers no shortcut. */
    private inline fun <reified T : Any> plugin(f: (T) -> Observable<out Optional<ShortcutItem?>>): Observable<out Optional<ShortcutItem?>>? =
            try {
                // get() resolves T from Koin; a failure is logged and turned into null, which
                // listOfNotNull then drops.
                f(get())
            } catch (e: Exception) {
                Log.d(TAG, "No ${T::class.java.simpleName}: ${e.message}")
                null
            }

    /**
     * The order here is the order of the integration shortcuts in the bar; VOIPIntegration
     * supplies two separate sources.
     */
    private fun integrationSources(): List<Observable<out Optional<ShortcutItem?>>> = listOfNotNull(
            plugin<OpenDoorProviderIntegration> { it.getShortcutObservable() },
            plugin<VOIPIntegration> { it.shortcutObservable },
            plugin<VOIPIntegration> { it.shortcutObservableCallReception },
            StaysIntegration.shortcutObservable,
            MyStaysIntegration.getShortcutObservable(),
            CheckinBGuestIntegration.shortcutObservable,
            CheckinPestanaIntegration.shortcutObservable,
            plugin<TvRemoteIntegration> { it.shortcutObservable },
            RadioIntegration.shortcutObservable,
            BillIntegration.shortcutObservable,
            plugin<TactalIntegration> { it.getShortcutObservable() },
            plugin<MembershipRepositoryInterface> { it.shortcutObservable }
    )

    private fun combined(): Observable<List<ShortcutItem>> {
        // Read once per build, so changes to the configured views only show after the next
        // refresh.
        val fixed = viewShortcuts()
        // Each source counts as "no shortcut" until it emits, so one silent source holds none back.
        val sources: List<Observable<Optional<ShortcutItem?>>> = integrationSources().map { source ->
            source.map<Optional<ShortcutItem?>> { it }.startWith(Optional(null))
        }
        // combineLatest passes the latest values as an untyped array, hence the cast. An empty
        // Optional drops out, so three sources of which one holds a shortcut yield a one-item
        // list.
        val integrations = Observable.combineLatest(sources) { values ->
            values.mapNotNull { (it as Optional<*>).item as? ShortcutItem }
        }
        // Emits only after requestShortcuts has emitted at least once, then on every change of
        // either side.
        return Observable.combineLatest(integrations, AppObservables.requestShortcuts,
                io.reactivex.functions.BiFunction<List<ShortcutItem>, List<ShortcutItem>, List<ShortcutItem>> { plugins, requests ->
                    fixed + plugins + requests
                })
    }

    companion object {
        private val TAG = ShortcutHelper::class.java.simpleName
    }
}
