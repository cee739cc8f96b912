/*
 * Builds a multi-line diagnostic report about the device and app, then either posts it through
 * PostChatMessage or writes it to the log. gatherData waits for the first Loaded entity config. It
 * then zips six Singles (required-WiFi check, TV status, Nonius check-in state, backend ping, push
 * token and user) and formats them with asterisk and backtick markup. Every probe except the push
 * token turns its own failure into "Error: ..." text, so one failing probe still leaves a report.
 * sendData and logData subscribe at once and return the Disposable, so the caller decides when to
 * cancel.
 */
package com.zalletra.settings

import android.content.Context
import android.location.LocationManager
import android.net.wifi.WifiManager
import android.os.Build
import com.renleren.common.CFApp
import com.renleren.common.extensions.canLog
import com.renleren.common.extensions.mapNotNull
import com.renleren.common.utils.CodeUtils
import com.renleren.common.utils.DownloadUrl
import com.renleren.common.utils.Log
import com.zalletra.app.AppObservables
import com.zalletra.app.ConnectedToRequiredWiFi
import com.zalletra.app.EntityConfig
import com.zalletra.app.NetworkObservable
import com.zalletra.app.TvConfig
import com.zalletra.checkinnonius.CheckinNoniusRepositoryInterface
import com.zalletra.checkinnonius.CheckinNoniusState
import com.zalletra.guest.PostChatMessage
import com.zalletra.guestassistant.user.UserRepositoryInterface
import com.zalletra.plugins.TvRemoteIntegration
import com.zalletra.services.Entity
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.exceptions.CompositeException
import io.reactivex.functions.Consumer
import io.reactivex.internal.functions.Functions
import io.reactivex.rxkotlin.Singles
import org.koin.standalone.StandAloneContext

object SendData {

    val TAG: String
        get() = SendData::class.java.simpleName

    /**
     * Reads the required SSIDs from additionalConfigs, trying the snake_case key before the
     * camelCase one; if both keys are absent or the value is blank, the result is "No WiFi
     * required.". For example, " Lobby , Guest " splits into ["Lobby", "Guest"], and the result
     * reads `"Lobby"`, `"Guest"`. Connected (or Not Connected / Unknown).
     */
    private fun isConnectedToWiFi(loaded: EntityConfig.Status.Loaded): Single<String> {
        // Deferring means the config lookup and the system-service reads happen at subscription
        // time, not when the Single is built.
        return Single.defer<String> {
            // A value that is not a String makes this cast throw; that error ends this Single
            // instead of becoming "Error:" text, because onErrorReturn only wraps the inner chain.
            val s = loaded.settings.additionalConfigs["backend_nonius_requires_wifi"] as String?
                ?: loaded.settings.additionalConfigs["backendNoniusRequiresWiFi"] as String?
            val requiredWiFis = s?.trim()?.takeIf { it.isNotEmpty() }?.split(",")?.map { it.trim() }

            if (requiredWiFis.isNullOrEmpty()) {
                Single.just("No WiFi required.")
            } else {
                Observable.defer<ConnectedToRequiredWiFi> {
                    if (requiredWiFis.isNullOrEmpty()) {
                        Observable.just(ConnectedToRequiredWiFi.Connected)
                    } else {
                        // From Android 9 the SSID is only readable with location services on
                        if (Build.VERSION.SDK_INT >= 28) {
                            val locationManager =
                                CFApp.getStoredContext().getSystemService(Context.LOCATION_SERVICE) as LocationManager
                            val isLocationEnabled = if (Build.VERSION.SDK_INT >= 28) {
                                locationManager.isLocationEnabled
                            } else {
                                val providers = locationManager.getProviders(true)
                                providers.isNotEmpty()
                            }

                            Log.d("LocationManager", if (isLocationEnabled) "Location Services Enabled" else "Location Services Disabled")
                            // Returning Unknown skips the network check. The map below shows it as
                            // "Unknown (Location services disabled)", which is also the text used
                            // for the unknown-SSID case on the next check.
                            if (!isLocationEnabled) return@defer Observable.just(ConnectedToRequiredWiFi.Unknown)
                            val wifiManager =
                                CFApp.getStoredContext().applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
                            if (wifiManager.connectionInfo.ssid == "<unknown ssid>") return@defer Observable.just(ConnectedToRequiredWiFi.Unknown)
                        }
                        // Only the first emission is used, because firstOrError follows; any
                        // emission that is not a connected "WIFI" type counts as NotConnected.
                        NetworkObservable.networkConnectionObservable
                            .map { (connected, type) ->
                                if (connected && type == "WIFI") {
                                    val wifiManager = CFApp.getStoredContext().applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
                                    val connectionInfo = wifiManager.connectionInfo
                                    // The SSID arrives wrapped in double quotes, so they are
                                    // stripped before comparing with the configured names; a null
                                    // connectionInfo leaves a null ssid, which matches nothing in
                                    // the list.
                                    val ssid = connectionInfo?.ssid?.replace("\"", "")
                                    if (requiredWiFis.contains(ssid)) {
                                        ConnectedToRequiredWiFi.Connected
                                    } else ConnectedToRequiredWiFi.NotConnected
                                } else ConnectedToRequiredWiFi.NotConnected
                            }
                    }
                }.firstOrError()
                    .map {
                        val connected = when(it) {
                            ConnectedToRequiredWiFi.Connected -> "Connected"
                            ConnectedToRequiredWiFi.NotConnected -> "Not Connected"
                            ConnectedToRequiredWiFi.Unknown -> "Unknown (Location services disabled)"
                        }

                        "${requiredWiFis.joinToString { "`\"$it\"`"}}. $connected"
                    }
                    .onErrorReturn { "Error: $it" }
            }
        }
    }

    /**
     * Takes the repository's first state; a CheckedIn state prints only its checkinData, and any
     * other state prints its own toString.
     */
    private fun getNoniusCheckinStatus(): Single<String> {
        return StandAloneContext.getKoin().koinContext.get<CheckinNoniusRepositoryInterface>()
                .state.firstOrError()
                .map { (it as? CheckinNoniusState.CheckedIn)?.checkinData?.toString() ?: it.toString() }
                .onErrorReturn { "Error: $it" }
    }

    /**
     * Only when TvConfig.make yields Enabled is the TV integration fetched and its status
     * subscribed on the main thread; any other config yields "Disabled." without touching the
     * integration.
     */
    private fun getTvStatus(loaded: EntityConfig.Status.Loaded): SingleSource<String> {
        return (TvConfig.make(loaded.settings) as? TvConfig.Enabled)?.let {
            StandAloneContext.getKoin().koinContext.get<TvRemoteIntegration>().tvStatusFromFlutter
                .subscribeOn(AndroidSchedulers.mainThread())
                .map { it }
                .onErrorReturn { "Error: $it" }
        } ?: Single.just("Disabled.")
    }

    /**
     * A missing or blank backend short-circuits to "Not configured.". Otherwise the authentication
     * endpoint is requested with a _login callback: a body starting with "_login" counts as
     * success, and any other body is echoed back as unexpected.
     */
    private fun pingTvBackend(loaded: EntityConfig.Status.Loaded): Single<String> {
        val backendNonius = loaded.settings.appConfig.backendNonius?.trim()?.takeIf { it.isNotEmpty() }
            ?: return Single.just("Not configured.")
        return DownloadUrl.asString("$backendNonius/HTML5/server/authentication.php?callback=_login", true)
                .map { if (it.startsWith("_login")) "`$backendNonius` → Success" else "`$backendNonius` → Unexpected response $it" }
                .onErrorReturn { "`$backendNonius` → Error: $it" }
    }

    /**
     * Uses the first emitted user; values whose isUser is false print "None".
     */
    private fun getUser(): Single<String> {
        return StandAloneContext.getKoin().koinContext.get<UserRepositoryInterface>()
            .userObservable
            .firstOrError()
            .map { if (it.isUser) it.toString() else "None" }
            .onErrorReturn { "Error: $it" }
    }

    /**
     * Posts the report. If gathering or posting fails, the error is logged, a toast is shown and
     * the error's text is posted instead. Only a failure of that fallback post reaches the error
     * consumer passed to subscribe.
     */
    fun sendData(): Disposable {
        var completable = gatherData()
            .flatMapCompletable { PostChatMessage.postCompletable(it) }
            .onErrorResumeNext {
                Log.w(SendData::class.java.simpleName, it)
                CodeUtils.toast("Error")
                PostChatMessage.postCompletable(it.toString())
            }
        // The trace hooks are attached only when canLog is set; the subscribe line also notes when
        // subscription happens on the main thread.
        if (canLog) completable = completable.doOnSubscribe { Log.v("SendData", "Post data to GChat [Subscribe]" + if (CodeUtils.isMainThread()) " [MainThread]" else "") }
        if (canLog) completable = completable.doOnDispose { Log.v("SendData", "Post data to GChat [Disposed]") }
        // A CompositeException is unpacked so each inner cause is logged with its own stack trace;
        // other errors are logged once.
        return completable.subscribe(Functions.EMPTY_ACTION, Consumer { t: Throwable ->
            if (t is CompositeException) {
                Log.w("SendData", "Post data to GChat: error: " + t.message)
                for (t2 in t.getExceptions()) {
                    Log.w("SendData", "  \\--> Post data to GChat: error " + t2.message, t2)
                }
            } else {
                Log.w("SendData", "Post data to GChat: error: $t", t)
            }
        })
    }

    /**
     * Runs the same report as sendData but only logs it: there is no toast or fallback post. A
     * failure is logged by doOnError and then again by the subscribe error consumer.
     */
    fun logData(): Disposable {
        var single = gatherData()
            .doOnSuccess { Log.i("SendData", it) }
            .doOnError { Log.w("SendData", it) }
        if (canLog) single = single.doOnSubscribe { Log.v("SendData", "Log Data [Subscribe]" + if (CodeUtils.isMainThread()) " [MainThread]" else "") }
        if (canLog) single = single.doOnDispose { Log.v("SendData", "Log Data [Disposed]") }
        return single.subscribe(Functions.emptyConsumer(), Consumer { t: Throwable ->
            if (t is CompositeException) {
                Log.w("SendData", "Log Data: error: " + t.message)
                for (t2 in t.exceptions) {
                    Log.w("SendData", "  \\--> Log Data: error " + t2.message, t2)
                }
            } else {
                Log.w("SendData", "Log Data: error: $t", t)
            }
        })
    }

    private fun gatherData(): Single<String> {
        // Waits for the first Loaded status; if the stream completes without one, firstOrError
        // fails the whole report.
        return EntityConfig.status
            .mapNotNull { it as? EntityConfig.Status.Loaded }
            .firstOrError()
            .flatMap { loaded ->
                Singles.zip(
                    isConnectedToWiFi(loaded),
                    getTvStatus(loaded),
                    getNoniusCheckinStatus(),
                    pingTvBackend(loaded),
                    AppObservables.fcmTokenSubject.firstOrError(),
                    getUser()
                ) { wifi, tvs, checkin, pingAuth, pushToken, user ->
                    val name = (loaded.entity as Entity).name
                    // Status is read again synchronously here, so the first status must be a
                    // HasAppId or the cast throws inside the zip function and fails the report.
                    // The "Current WIFI" line below prints the raw SSID, quotes included, whereas
                    // the requirement check strips them.
                    val appId = (EntityConfig.status.blockingFirst() as EntityConfig.Status.HasAppId).appId
                    "*${appId}:$name* – ${Build.BRAND.capitalize()} ${Build.MODEL} *SDK:* ${Build.VERSION.SDK_INT}" +
                            "\n*PackageName:* `${CFApp.getStoredContext().packageName}`" +
                            "\n*Version:* ${SettingsAdapter.getVersionName(CFApp.getStoredContext())}  *GIT:* ``" +
                            "\n*Current WIFI:* `${(CFApp.getStoredContext().applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager).connectionInfo.ssid}`" +
                            "\n*Requires WIFI:* $wifi" +
                            "\n*User:* $user" +
                            "\n*Checkin:* $checkin" +
                            "\n*Ping TV Backend Auth:* $pingAuth" +
                            "\n*TVs:* ${tvs}" +
                            "\n*PushToken:*\n$pushToken"
                }
            }
    }

}
