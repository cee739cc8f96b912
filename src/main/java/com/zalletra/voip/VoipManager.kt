/*
 * Manages a SIP softphone's VoIP state by combining entity voice settings, per-account credentials
 * and the guest check-in state into a single VoipStatus stream. Settings arrive through syncConfig
 * or the VoiceRepo publish subject and are pushed into configSubject. Each new config starts a
 * check-in lookup that ends in pushStatus. The phone is set up in a fixed order: initPhone, then
 * the SDK's SUCCESS callback in onInitializeState, then register, which calls addAccount with the
 * Reg* credentials. Credentials are stored through setVoipData, and the Reg* fields are shared by
 * addAccount, hasExtension and the cache writes.
 */
package com.zalletra.voip

import android.content.Context
import android.location.LocationManager
import android.net.wifi.WifiManager
import android.os.Build
import android.os.RemoteException

import androidx.fragment.app.Fragment

import com.renleren.common.CFApp
import com.renleren.common.extensions.CFDuration
import com.renleren.common.extensions.canLog
import com.renleren.common.extensions.mapNotNull
import com.renleren.common.extensions.retryWithFlowable
import com.renleren.common.utils.CodeUtils
import com.renleren.common.utils.Log
import com.zalletra.app.AppObservables
import com.zalletra.app.ConnectedToRequiredWiFi
import com.zalletra.app.EntityConfig
import com.zalletra.app.EntitySettingsStatus
import com.zalletra.app.NetworkObservable
import com.zalletra.app.VoipCacheHelper
import com.zalletra.checkinnonius.CheckinNoniusRepositoryInterface
import com.zalletra.checkinnonius.CheckinNoniusState
import com.zalletra.checkinnonius.StayUpdateEvent
import com.zalletra.common.objects.VoiceRepo

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.exceptions.CompositeException
import io.reactivex.subjects.BehaviorSubject

import java.util.concurrent.TimeUnit

import org.abtollc.api.SipProfile
import org.abtollc.api.SipProfileState
import org.abtollc.sdk.AbtoPhone
import org.abtollc.sdk.AbtoPhoneCfg
import org.abtollc.sdk.OnInitializeListener
import org.abtollc.utils.codec.Codec
import org.koin.standalone.KoinComponent

class VoipManager(private val checkinNoniusRepo: CheckinNoniusRepositoryInterface) : Fragment(), KoinComponent, OnInitializeListener {
    /**
     * A BehaviorSubject replays the latest status to each new subscriber, so stateValue is null
     * until the first status is pushed.
     */
    private val stateSubject = BehaviorSubject.create<VoipStatus>()
    val stateObs: Observable<VoipStatus> get() = stateSubject
    val stateValue get() = stateSubject.value
    /**
     * Subscribed as soon as the object is built, so every status change, including repeats,
     * triggers a shortcut refresh on the main thread and is logged.
     */
    val logs: Disposable = stateSubject
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { AppObservables.triggerShortcutRefresh() }
            .let { if (canLog) it.doOnSubscribe { logSubscribe(TAG, "state subject") } else it }
            .subscribe(
                { Log.d(TAG, "state subject: $it") },
                { logError(TAG, "state subject", it) },
                { Log.d(TAG, "state subject: completed") })

    /**
     * Holds the latest account config; the chain in init reacts to it through
     * switchMapCompletable.
     */
    private val configSubject = BehaviorSubject.create<VoipConfig>()

    /**
     * Stays false whenever AppObservables.build.isGP is true, whatever enablePBX says; the
     * VoiceRepo observer reads it to choose between an Enabled and a Disabled config.
     */
    private var isEnabled = false
    var hasCallReception = false
    var hasKeyPad = false
    var doNotDisturbEnable = ""
    var doNotDisturbDisable = ""
    var receptionExtension = ""
    var requiredWiFiString: String? = null
    /**
     * Parsed from the comma-separated wifiPBX text, so "Lobby, Room 1" becomes ["Lobby", "Room
     * 1"]; an empty text gives null, which isConnectedToRequiredNetwork treats as no restriction.
     */
    var requiredWiFi: List<String>? = null

    /**
     * Used only when the voice configuration gives no do-not-disturb code of its own.
     */
    private val doNotDisturbEnableFallBack = "*78"
    private val doNotDisturbDisableFallBack = "*79"

    init {
        EntityConfig.status
            .mapNotNull { if (it is EntityConfig.Status.Loaded) it else null }
            .firstOrError()
            .doOnSuccess {
                val settings = it.settings
                val porTurismo = AppObservables.build.isGP
                if (!porTurismo) isEnabled = settings.appConfig.voiceConfiguration?.enablePBX == true
                else isEnabled = false
                hasCallReception = settings.appConfig.voiceConfiguration?.receptionPBX != "" && settings.appConfig.voiceConfiguration?.hasCallReception == true
                hasKeyPad = settings.appConfig.voiceConfiguration?.hasKeyPad == true
                doNotDisturbEnable = settings.appConfig.voiceConfiguration?.doNotDisturbEnable ?: doNotDisturbEnableFallBack
                doNotDisturbDisable = settings.appConfig.voiceConfiguration?.doNotDisturbDisable ?: doNotDisturbDisableFallBack
                RegDomain = settings.appConfig.voiceConfiguration?.ipPBX
                receptionExtension = settings.appConfig.voiceConfiguration?.receptionPBX.toString()
                requiredWiFi = settings.appConfig.voiceConfiguration?.wifiPBX?.let { if (it.isNotEmpty()) it.split(",").map { codes -> codes.trim() } else null }
            }

        //observer para publicar configuracoes de conta
        VoiceRepo.newVoiceSettingsPublishSubject
            .subscribe { settings ->
                Log.i(TAG, "newVoiceSettingsPublishSubject -> ipPBX: ${settings.ipPBX}, extension: ${settings.extension}")
                // The Enabled config is published even when ipPBX is null; only the cache write
                // and the unregister are skipped in that case.
                if (isEnabled) {
                    configSubject.onNext(VoipConfig.Enabled(settings.ipPBX, settings.extension, settings.password, settings.countryCodesPBX, settings.wifiPBX, settings.protocol))
                    settings.ipPBX ?: return@subscribe
                    VoipCacheHelper.run { settings.storeInCache() }
                    // Unregistering drops the old registration so that a later register call can
                    // use the new credentials.
                    abtoPhone.unregister()
                } else {
                    configSubject.onNext(VoipConfig.Disabled())
                }
            }

        //observer de alguma alteracao nas configuracoes de conta
        configSubject
            .distinctUntilChanged()
            .switchMapCompletable { config ->
                if (config is VoipConfig.Disabled) {
                    // A Disabled config ends any running check-in lookup, because
                    // switchMapCompletable disposes the previous inner Completable.
                    Log.r(TAG, "Config changed to $config")
                    pushStatus(VoipStatus.Disabled)
                    Completable.complete()
                } else {
                    Log.r(TAG, "Config changed to $config...")
                    config as VoipConfig.Enabled
                    // The cache is written only when a domain is present; user and password come
                    // from the config, and the reception and Wi-Fi values come from this object's
                    // fields.
                    if (config.domain != null) VoipCacheHelper.run {
                        VoiceRepo.Settings(
                            countryCodesPBX = null,
                            ipPBX = config.domain,
                            receptionPBX = receptionExtension,
                            wifiPBX = requiredWiFi,
                            extension = config.user,
                            password = config.password,
                            protocol = null
                        ).storeInCache()
                    }
                    // This must be pushed before the concatMap below subscribes. Otherwise the
                    // BehaviorSubject would replay the old status and the check-in lookup would
                    // not start.
                    stateSubject.onNext(VoipStatus.CheckingStatus)
                    // Only a CheckingStatus value starts statusWithRoomCheck; any other status
                    // passes through as an empty Completable.
                    stateSubject.concatMapCompletable {
                        if (it == VoipStatus.CheckingStatus)
                            checkinNoniusRepo.statusWithRoomCheck()
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnNext { onConfigAndCheckin(config, it) }
                                .ignoreElements()
                        else
                            Completable.complete()
                    }
                }
            }
            .doOnError { logError(TAG, "OnConfig", it) }
            .retryWithFlowable(TAG, "OnConfig", TimeUnit.MILLISECONDS)
            .let { if (canLog) it.doOnSubscribe { logSubscribe(TAG, "OnConfig") } else it }
            .let { if (canLog) it.doOnDispose { Log.v(TAG, "OnConfig [Disposed]") } else it }
            .subscribe({ Log.d(TAG, "OnConfig: completed") }, { logError(TAG, "OnConfig", it) })

        //observer para a mudança de quarto
        checkinNoniusRepo.stayUpdateEventPublisher.subscribe { event ->
            if (event == StayUpdateEvent.RoomChange) stateSubject.onNext(VoipStatus.Disabled)
        }
    }

    /**
     * Updates the feature flags and Reg domain from the settings as soon as it is called. The
     * loaded VoipConfig reaches configSubject only when the returned Completable is subscribed.
     */
    fun syncConfig(entitySettings: EntitySettingsStatus.EntitySettings): Completable {
        val porTurismo = AppObservables.build.isGP
        if (!porTurismo) isEnabled = entitySettings.appConfig.voiceConfiguration?.enablePBX == true
        else isEnabled = false
        // If receptionPBX is null it still counts as not "", so in that case only the
        // hasCallReception flag decides.
        hasCallReception = entitySettings.appConfig.voiceConfiguration?.receptionPBX != "" && entitySettings.appConfig.voiceConfiguration?.hasCallReception == true
        hasKeyPad = entitySettings.appConfig.voiceConfiguration?.hasKeyPad == true
        doNotDisturbEnable = entitySettings.appConfig.voiceConfiguration?.doNotDisturbEnable ?: doNotDisturbEnableFallBack
        doNotDisturbDisable = entitySettings.appConfig.voiceConfiguration?.doNotDisturbDisable ?: doNotDisturbDisableFallBack
        RegDomain = entitySettings.appConfig.voiceConfiguration?.ipPBX
        receptionExtension = entitySettings.appConfig.voiceConfiguration?.receptionPBX.toString()
        requiredWiFiString = entitySettings.appConfig.voiceConfiguration?.wifiPBX
        requiredWiFi = entitySettings.appConfig.voiceConfiguration?.wifiPBX?.let { if (it.isNotEmpty()) it.split(",").map { codes -> codes.trim() } else null }
        // Each config emitted by the loader is forwarded to configSubject, which starts the status
        // chain in init.
        return  VoipConfigLoader.loadConfig(entitySettings).flatMapCompletable {
            configSubject.onNext(it)
            Completable.complete()
        }
    }

    /**
     * A domain already set from the entity settings takes precedence; the argument is used only
     * when RegDomain is still null. User and password are always overwritten and cached.
     */
    fun setVoipData(domain: String?, password: String?, user: String?) {
        if (RegDomain == null) RegDomain = domain
        RegPassword = password
        RegUser = user
        VoipCacheHelper.run {
            VoiceRepo.Settings(
                countryCodesPBX = null,
                ipPBX = RegDomain,
                receptionPBX = receptionExtension,
                wifiPBX = requiredWiFi,
                extension = user,
                password = password,
                protocol = null
            ).storeInCache()
        }
    }

    /**
     * These are read by addAccount and hasExtension and written by setVoipData, syncConfig and the
     * init block.
     */
    private var RegUser: String? = null
    private var RegPassword: String? = null
    private var RegDomain: String? = null
    private var RegProxy: String = ""

    /**
     * This stays null until abtoPhone is read; addAccount, register and onInitializeState
     * dereference it with !!, so they need abtoPhone or initPhone to have run first.
     */
    var phone: AbtoPhone? = null

    // Lazily creates the phone on first access
    val abtoPhone: AbtoPhone
        get() {
            if (phone == null) phone = AbtoPhone.init(CFApp.storedContext)
            return phone!!
        }

    /**
     * This call blocks the calling thread until the first network state is emitted. It returns
     * true when no Wi-Fi list is configured, and otherwise only when the current SSID is in
     * requiredWiFi.
     */
    fun isConnectedToRequiredNetwork(): Boolean {
        if (requiredWiFi.isNullOrEmpty()) {
            Log.i("VoipTrack", "${TAG} - No required networks")
            return true
        }
        val wifis = requiredWiFi
        val networkState = Observable.defer {
            if (wifis.isNullOrEmpty()) return@defer Observable.just(ConnectedToRequiredWiFi.Connected)
            // From API 28 on, the SSID can only be read with location enabled. A disabled location
            // service or an SSID reported as "<unknown ssid>" gives Unknown, and the method then
            // returns false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val lm = CFApp.storedContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
                val gps_enabled = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    lm.isLocationEnabled
                } else {
                    lm.getProviders(true).isNotEmpty()
                }

                if (gps_enabled) Log.d(
                    "LocationManager",
                    "Location Services Enabled"
                ) else Log.d("LocationManager", "Location Services Disabled")

                if (!gps_enabled) return@defer Observable.just(ConnectedToRequiredWiFi.Unknown)

                val wifiMgr = CFApp.storedContext.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
                val info = wifiMgr.connectionInfo
                val wifiName = info.ssid

                if (wifiName == "<unknown ssid>") return@defer Observable.just(ConnectedToRequiredWiFi.Unknown)
            }

            return@defer NetworkObservable.networkConnectionObservable.map { (connected, type) ->
                if (connected && type == "WIFI") {
                    val wifiMgr = CFApp.storedContext.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
                    val info = wifiMgr.connectionInfo
                    // Android reports the SSID in quotes, so "\"Room 1\"" is stripped to "Room 1"
                    // before it is compared with the list.
                    info?.ssid?.replace("\"", "")?.let {
                        if (wifis.contains(it))
                            return@map ConnectedToRequiredWiFi.Connected
                    }
                }
                // This is also reached on mobile data, when disconnected, or on a Wi-Fi network
                // that is not in the list.
                ConnectedToRequiredWiFi.NotConnected
            }
        }.blockingFirst()
        Log.i("VoipTrack", "${TAG} - NetWorkState - $networkState")
        return networkState == ConnectedToRequiredWiFi.Connected
    }

    /**
     * All three credentials must be set; setVoipData sets user and password, and the domain comes
     * from the settings or from setVoipData.
     */
    fun hasExtension(): Boolean {
        return (RegUser != null && RegDomain != null && RegPassword != null)
    }

    /**
     * Initialize phone
     */
    fun initPhone() {
        // Reading abtoPhone creates the phone on the first call, so initPhone is the usual first
        // entry point.
        abtoPhone.let { phone ->
            phone.setSpeakerLevel(1.0f)
            // The listener receives onInitializeState, which calls register once initialization
            // succeeds.
            phone.setInitializeListener(this)
            var config: AbtoPhoneCfg = phone.getConfig()
            config.setSignallingTransport(AbtoPhoneCfg.SignalingTransportType.TLS)
            config.setTLSVerifyServer(true)
            config.setEnableSipsSchemeUse(false)
            config.setUseSRTP(false)
            config.setCodecPriority(Codec.G729, 0)
            config.setCodecPriority(Codec.GSM, 900)
            config.setCodecPriority(Codec.PCMU, 200)
            config.setCodecPriority(Codec.PCMA, 100)
            config.setCodecPriority(Codec.H264, 220)
            config.setCodecPriority(Codec.H263_1998, 210)
            config.setRegisterTimeout(CFDuration(55,13).asMillis.toInt())
            config.setHangupTimeout(3000)
            config.setSTUNEnabled(false)
            config.setEnableSipsSchemeUse(false)
            config.setSipPort(0)
            config.setLicenseUserId("{YOUR_LICENSE_USER_ID}")
            config.setLicenseKey("{YOUR_LICENSE_KEY}")
            AbtoPhoneCfg.setLogLevel(7, true)
            config.setUserAgent("pn-provider=fcm;pn-param=YOUR_FIREBASE_PROJECT_ID;pn-prid=" + AppObservables.fcmTokenSubject.value)
            config.enableRingtone(false)
            org.abtollc.utils.Log.setLogLevel(5)
            org.abtollc.utils.Log.setUseFile(true)
            // initialize runs asynchronously; its result arrives in onInitializeState, and a
            // RemoteException is only printed.
            try {
                phone.initialize(false)
            } catch (ex: RemoteException) {
                ex.printStackTrace()
            }
        }
    }

    /**
     * Adds the SIP account unless the current one already has the same domain, user and password
     */
    fun addAccount() {
        val phone = phone!!
        // If the current account has the same domain, user and password, nothing is added, so
        // calling register again does not create a duplicate account.
        if (phone.getConfig().getAccountsCount() > 0) {
            val acc: SipProfile = phone.getConfig().getAccount(phone.currentAccountId)
            if (acc.sipDomain == RegDomain && acc.sipUserName == RegUser && acc.password == RegPassword) {
                Log.i("VoipTrack", "${TAG} - Not adding account")
                return
            }
            phone.getConfig().addAccount(
                    RegDomain,
                    RegProxy,
                    RegUser,
                    RegPassword,
                    null,
                    "",
                    300, false, true)
            Log.i("VoipTrack", "${TAG} - Adding account for user: $RegUser")
        }
        // Add new account
        else {
            phone.getConfig().addAccount(
                    RegDomain,
                    RegProxy,
                    RegUser,
                    RegPassword,
                    null,
                    "",
                    300, false, true)
            Log.i("VoipTrack", "${TAG} - Adding account for user: $RegUser")
        }
    }

    /**
     * addAccount must run first so that register uses the current Reg* credentials; a
     * RemoteException is logged and not rethrown.
     */
    fun register() {
        addAccount()

        try {
            phone!!.register()
        } catch (e: RemoteException) {
            e.printStackTrace()
            Log.i("VoipTrack", "${TAG} - error registering: ${e.message}")
        }
    }

    /**
     * Reading abtoPhone creates the phone if needed. A current account id of -1 or an inactive
     * phone means no registration.
     */
    fun isAccountRegistered(): Boolean {
        abtoPhone.apply {
            val currentAccountId: Long = this.currentAccountId
            if (currentAccountId == -1L || !isActive()) {
                Log.i("VoipTrack", "${TAG} - no account or phone not active")
                return false
            }
            var registered = false
            try {
                val account: SipProfileState = getSipProfileState(currentAccountId)
                // The account counts as registered only when it is active and its last SIP status
                // is 200 (OK).
                registered = (account.isActive
                        && 200 == account.statusCode)
                if (registered) Log.i("VoipTrack", "${TAG} - account $currentAccountId registered")
                else Log.i("VoipTrack", "${TAG} - no account registered")
            } catch (e: RemoteException) {
                Log.i("VoipTrack", "${TAG} - error validating account registration: ${e.message}")
                e.printStackTrace()
                return false
            }
            return registered
        }
    }

    //------------------------- Functions of the state machine -------------------------

    internal fun onConfigAndCheckin(config: VoipConfig.Enabled, state: CheckinNoniusState) {
        Log.r("VoipTrack", "${TAG} - onConfigAndCheckin: ${config}  •  $state")
        // States other than NoCheckin and CheckedIn push nothing, so the status stays at
        // CheckingStatus.
        when {
            state is CheckinNoniusState.NoCheckin -> pushStatus(VoipStatus.NoCheckin)
            // A checked-in guest gets Ready or NotSetup, depending on checkStatus.
            state is CheckinNoniusState.CheckedIn -> pushStatus(checkStatus(config))
        }
    }

    /**
     * This also writes the status to the app log, unlike the direct onNext calls for
     * CheckingStatus and for a room change.
     */
    private fun pushStatus(newStatus: VoipStatus) {
        AppObservables.log("VoipStatus: $newStatus")
        stateSubject.onNext(newStatus)
    }

    //Function that verifies that the account is well configured
    private fun checkStatus(config: VoipConfig.Enabled): VoipStatus {
        // The result depends only on config.isEnabled(): true gives Ready and anything else gives
        // NotSetup.
        return when {
            config.isEnabled() -> {
                Log.d("VoipTrack", "${TAG} - config is filled")
                VoipStatus.Ready
            }
            else -> {
                Log.d("VoipTrack", "${TAG} - config is not filled")
                VoipStatus.NotSetup
            }
        }
    }

    override fun onInitializeState(state: OnInitializeListener.InitializeState?, message: String?) {
        when (state) {
            OnInitializeListener.InitializeState.START, OnInitializeListener.InitializeState.INFO, OnInitializeListener.InitializeState.WARNING -> {
                Log.i("VoipTrack", "${TAG} - onInitializeState -> START|INFO|WARNING")
                // The listener is set again for non-final states and for FAIL, so later initialize
                // callbacks still reach this object.
                phone!!.setInitializeListener(this@VoipManager)
            }
            OnInitializeListener.InitializeState.FAIL -> {
                Log.i("VoipTrack", "${TAG} - onInitializeState -> FAIL with message: ${message}")
                phone!!.setInitializeListener(this@VoipManager)
            }
            OnInitializeListener.InitializeState.SUCCESS -> {
                Log.i("VoipTrack", "${TAG} - onInitializeState -> SUCCESS")
                // The listener is cleared before registering, so callbacks after success are not
                // handled here.
                phone!!.setInitializeListener(null)
                register()
            }
            else -> {}
        }
    }

    companion object {
        private val TAG = VoipManager::class.java.simpleName

        /**
         * The " [MainThread]" marker shows when a chain was subscribed from the UI thread.
         */
        private fun logSubscribe(tag: String, msg: String) {
            Log.v(tag, "$msg [Subscribe]" + if (CodeUtils.isMainThread()) " [MainThread]" else "")
        }

        // Logs an error, listing each inner exception of a CompositeException
        private fun logError(tag: String, msg: String, e: Throwable) {
            // Each inner exception is logged with its own stack trace, so errors from merged
            // streams are all kept.
            if (e is CompositeException) {
                Log.w(tag, "$msg: error: ${e.message}")
                for (error in e.exceptions) {
                    Log.w(tag, "  \\--> $msg: error ${error.message}", error)
                }
            } else {
                Log.w(tag, "$msg: error: $e", e)
            }
        }
    }
}
