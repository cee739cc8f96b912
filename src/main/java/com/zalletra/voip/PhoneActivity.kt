/*
 * Bridges a SIP phone SDK object and a Flutter UI: onCreate wakes the screen, takes the AbtoPhone
 * from the injected VoipManager and, once permissions are granted, either registers the account or
 * goes straight to a Flutter route picked by the intent's "PhoneType" extra. Dart drives the phone
 * through the "VoipChannel/voip" method channel, and this activity answers with JSON and state
 * strings on the same channel plus route pushes on the cached engine's navigation channel. SDK
 * callbacks for registration, incoming, connected and disconnected calls all share activeCallId
 * (-1 meaning no call), callAction and userPickupCall. A pick-up or reject chosen before the SIP
 * call arrives is stored in callAction and carried out later by OnIncomingCall.
 */
package com.zalletra.voip

import android.Manifest
import android.app.KeyguardManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.os.RemoteException
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.renleren.common.CFApp
import com.renleren.common.utils.CodeUtils
import com.renleren.common.utils.Log
import com.google.gson.Gson
import com.zalletra.app.SplashScreen
import com.zalletra.app.VoipCacheHelper
import com.zalletra.common.objects.AppStorage
import com.zalletra.flutterModule.FlutterIntegrationInterface

import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.plugin.common.MethodChannel

import org.abtollc.sdk.AbtoPhone
import org.abtollc.sdk.OnCallConnectedListener
import org.abtollc.sdk.OnCallConnectedListener2
import org.abtollc.sdk.OnCallDisconnectedListener2
import org.abtollc.sdk.OnCallErrorListener
import org.abtollc.sdk.OnIncomingCallListener2
import org.abtollc.sdk.OnRegistrationListener
import org.koin.standalone.KoinComponent
import org.koin.standalone.get
import org.koin.standalone.inject

class PhoneActivity :
    AppCompatActivity(),
    KoinComponent,
    OnCallConnectedListener,
    OnCallErrorListener,
    OnCallConnectedListener2,
    OnCallDisconnectedListener2,
    OnRegistrationListener,
    OnIncomingCallListener2 {

    private var forceOnScreen = false

    var hasFlutterScreenOpen: Boolean = false

    /**
     * The forceOnScreen field is only written here. The window flags are what take effect: true
     * shows the activity over the lock screen and keeps the screen on while ringing or after a
     * call ends. Paths that then acquire the proximity wake lock pass false first.
     */
    private fun setForceOnScreen(value: Boolean) {
        forceOnScreen = value
        if (value) {
            window.addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                    or WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                    or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                    or WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
            )
        } else {
            window.clearFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                    or WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                    or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                    or WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // From API 27 the Activity methods replace the window flags. Older devices get
        // KEEP_SCREEN_ON and ALLOW_LOCK_WHILE_SCREEN_ON instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)
            setTurnScreenOn(true)
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON)
        }
        val keyguardManager = getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            keyguardManager.requestDismissKeyguard(this, null)
        }
        // phone must be assigned before initPhone, because initPhone and everything it calls
        // dereference it with !!.
        phone = voipManager.abtoPhone

        callAction = CallActionIntention.Unknown

        closeHeadsUpNotification()

        // Below API 23 permissions are granted at install, so the phone starts at once. Otherwise
        // initPhone waits for onRequestPermissionsResult when anything is missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (askPermissions()) {
                initPhone()
            }
        } else {
            initPhone()
        }
        // These listeners are set after the initPhone attempt, whatever its outcome.
        // onCallDisconnected clears the disconnect listener again after a call ends.
        phone!!.setCallConnectedListener(this)
        phone!!.setCallDisconnectedListener(this)
        phone!!.incomingCallListener = this
        flutterHandler()
    }

    /**
     * Cancels every notification this app has posted and stops HeadsUpNotificationService, so the
     * heads-up call prompt does not stay up once this screen opens.
     */
    private fun closeHeadsUpNotification() {
        val manager: NotificationManager =
            applicationContext.getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        manager.cancelAll()
        this@PhoneActivity.applicationContext.stopService(Intent(applicationContext, HeadsUpNotificationService::class.java))
    }

    /**
     * Id of the current SDK call, or -1 when there is none. It is set by OnIncomingCall, startCall
     * and setActiveCallId, and reset to -1 on disconnect or on a RemoteException.
     */
    private var activeCallId = -1

    private fun setActiveCallId() {
        // Elvis binds tighter than >, so this reads (size ?: 0) > 0. With no active calls the
        // previous activeCallId is left unchanged.
        if (phone?.activeCalls?.size ?: 0 > 0) {
            activeCallId = phone?.activeCalls?.first()?.callId ?: -1
        }
    }

    val TAG = PhoneActivity::class.java.simpleName
    val gson = Gson()

    /** Cached Flutter engine shared with the Flutter module */
    private val flutterEngine = FlutterEngineCache.getInstance().get("flutter_engine")

    /** Method channel for communication between Android and Flutter */
    private val VoipCHANNELName = "VoipChannel/voip"
    /**
     * Properties initialise in declaration order, so flutterEngine and VoipCHANNELName must stay
     * above this line. If the cache has no "flutter_engine" entry, voipCHANNEL is null and every
     * ?. channel call in this class is skipped.
     */
    private val voipCHANNEL = flutterEngine?.dartExecutor?.binaryMessenger?.let { MethodChannel(it, VoipCHANNELName) }

    private val voipManager: VoipManager by inject()

    private var phone: AbtoPhone? = null

    /**
     * A registered account is reused only when its SIP user name equals the cached extension. For
     * example, a cached "101" against a registered "100" forces a new registration.
     */
    private fun initPhone() {
        when {
            voipManager.isAccountRegistered() -> {
                val voipData = VoipCacheHelper.retrieveFromCache()

                val sipUserFromRegistration = phone!!.config.getAccount(phone!!.currentAccountId).sipUserName
                if (voipData.extension != sipUserFromRegistration) {
                    registerPhoneVoip()
                } else {
                    openFlutterPage()
                }
            }
            else -> {
                registerPhoneVoip()
            }
        }
    }

    private fun registerPhoneVoip() {
        // The registration listener is set first, so onRegistered can later call openFlutterPage
        // once voipManager.initPhone succeeds.
        phone!!.setRegistrationStateListener(this)
        val voipData = VoipCacheHelper.retrieveFromCache()
        Log.d("VoipTrack", "$TAG - loadVoipInterface ........... ${voipData.extension} -> ${voipData.ipPBX}")

        voipManager.setVoipData(voipData.ipPBX, voipData.password, voipData.extension)

        // Pushes skip this block. For "CallReception" or "KeyPad" the registering page opens at
        // once. finish() does not return, so the checks and the registration below still run, with
        // hasFlutterScreenOpen now true.
        if (!intent.getBooleanExtra("PhoneFromPush", false)) {
            intent.getStringExtra("PhoneType")?.let {
                when (it) {
                    "CallReception" -> {
                        VoipHelper.stopRingTone()
                        voipCHANNEL?.invokeMethod("setRegistrationisReceptionPage", true)
                        CFApp.storedContext.startActivity(get<FlutterIntegrationInterface>().flutterRouteIntent(route = "/voip/registering").addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP))
                        hasFlutterScreenOpen = true
                        finish()
                    }

                    "KeyPad" -> {
                        VoipHelper.stopRingTone()
                        voipCHANNEL?.invokeMethod("setRegistrationisReceptionPage", false)
                        CFApp.storedContext.startActivity(get<FlutterIntegrationInterface>().flutterRouteIntent(route = "/voip/registering").addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP))
                        hasFlutterScreenOpen = true
                        finish()
                    }
                }
            }
        }

        // Each failed precondition reports a JSON VoipRegistrationStatus to Dart and returns
        // before voipManager.initPhone. The activity finishes only when no Flutter screen was
        // opened above.
        if (!voipManager.hasExtension()) {
            voipCHANNEL?.invokeMethod(
                "registrationState",
                gson.toJson(VoipRegistrationStatus("NoExtension", null))
            )
            if (!hasFlutterScreenOpen) {
                finish()
            }
            return
        }

        if (!voipManager.isConnectedToRequiredNetwork()) {
            voipCHANNEL?.invokeMethod(
                "registrationState",
                gson.toJson(VoipRegistrationStatus("NoNetwork", voipManager.requiredWiFiString))
            )
            if (!hasFlutterScreenOpen) {
                finish()
            }
            return
        }
        voipManager.initPhone()
    }

    /**
     * Runs on an already registered account, either straight from initPhone or from onRegistered.
     * It stops listening for registration changes, reports "Idle" or "Disconnected", and routes by
     * PhoneType. An unknown or missing PhoneType only reports the status.
     */
    private fun openFlutterPage() {
        setActiveCallId()
        phone!!.setRegistrationStateListener(null)

        callAction = CallActionIntention.Unknown

        voipCHANNEL?.invokeMethod("voipStatus", getVoipStatus())
        intent.getStringExtra("PhoneType")?.let {
            when (it) {
                "KeyPad" -> openKeyPad()
                "CallConnected" -> openCallConnected()
                "CallAccepted" -> openCallAccepted()
                "Ringing" -> openRinging()
                "CallReception" -> openCallReception()
                "CallDeclined" -> callDeclined()
            }
        }
        // navigateToFlutterRoute does not set hasFlutterScreenOpen, so this finishes the activity
        // after launching a route unless the registering page was opened earlier.
        if (!hasFlutterScreenOpen) {
            finish()
        }
    }

    private fun openKeyPad() {
        callAction = CallActionIntention.Unknown
        VoipHelper.stopRingTone()
        navigateToFlutterRoute("/voip")
    }

    private fun openCallReception() {
        callAction = CallActionIntention.Unknown
        VoipHelper.stopRingTone()
        navigateToFlutterRoute("/voip/callreception")
    }

    private fun openRinging() {
        // The "RemoteContact" extra wins. Otherwise the first active call's contact is used, and
        // caller falls back to "" when both are null.
        val caller = intent.getStringExtra("RemoteContact") ?: phone!!.activeCalls[0]?.remoteContact
        this.caller = caller ?: ""
        voipCHANNEL?.invokeMethod("newCall", gson.toJson(VoipCallFlutter(this.caller, true, "", false, activeCallId)))
        callAction = CallActionIntention.Unknown
        setForceOnScreen(true)
        VoipHelper.starRignTone()
        // Ringing keeps the screen lit with the proximity lock released. openCallConnected
        // reverses both.
        proximityWakeLock?.release()
        navigateToFlutterRoute("/voip/incoming")
    }

    private fun openCallConnected() {
        callAction = CallActionIntention.Unknown
        VoipHelper.stopRingTone()
        setForceOnScreen(false)
        proximityWakeLock?.acquire()
        navigateToFlutterRoute("/voip/call")
    }

    private fun openCallAccepted() {
        // PickUp is recorded before answering. If the SIP call has not arrived yet (activeCallId
        // is -1), OnIncomingCall sees PickUp and answers it, and the 30 s timeout ends the flow if
        // it never arrives.
        callAction = CallActionIntention.PickUp
        VoipHelper.stopRingTone()
        val caller = intent.getStringExtra("RemoteContact") ?: phone!!.activeCalls[0]?.remoteContact
        this.caller = caller ?: ""
        voipCHANNEL?.invokeMethod("newCall", gson.toJson(VoipCallFlutter(this.caller, true, "", false, activeCallId)))
        navigateToFlutterRoute("/voip/call")
        if (activeCallId != -1) {
            pickupCall()
        } else {
            startTimeoutForCallEnd()
        }
    }

    private fun callDeclined() {
        callAction = CallActionIntention.Reject
        VoipHelper.stopRingTone()
        // With a known call the SDK rejects it. With none yet, the disconnect cleanup runs
        // directly, using the intent's contact.
        if (activeCallId != -1) {
            rejectCall()
        } else {
            onCallDisconnected(activeCallId, intent.getStringExtra("RemoteContact") ?: "", 0, null, null)
        }
    }

    /**
     * With a Flutter screen already open the route is pushed onto the running engine. Otherwise a
     * new Flutter activity is started for that route, with SINGLE_TOP so an existing top instance
     * is reused.
     */
    private fun navigateToFlutterRoute(route: String) {
        if (hasFlutterScreenOpen) {
            flutterEngine?.navigationChannel?.pushRoute(route)
        } else {
            CFApp.storedContext.startActivity(
                get<FlutterIntegrationInterface>().flutterRouteIntent(route = route).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            )
        }
    }

    /**
     * Returns true when the permission is already granted. Otherwise it queues the permission and
     * returns whether Android would show a rationale for it.
     */
    private fun addPermission(permissionsList: MutableList<String>, permission: String): Boolean {
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission)
            return ActivityCompat.shouldShowRequestPermissionRationale(this, permission)
        }
        return true
    }

    /**
     * Returns true only when nothing needs asking. Otherwise it starts the runtime request and
     * returns false, leaving initPhone to onRequestPermissionsResult.
     */
    private fun askPermissions(): Boolean {
        val permissionsStatusList = arrayListOf<String>()
        val permissionsList = arrayListOf<String>()

        if (!addPermission(permissionsList, Manifest.permission.RECORD_AUDIO)) {
            permissionsStatusList.add("Record audio")
        }
        if (!addPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            permissionsStatusList.add("Write logs to sd card")
        }
        if (!addPermission(permissionsList, Manifest.permission.USE_SIP)) {
            permissionsStatusList.add("Use SIP protocol")
        }
        if (!addPermission(permissionsList, Manifest.permission.ACCESS_FINE_LOCATION)) {
            permissionsStatusList.add("Use fine location")
        }
        if (!addPermission(permissionsList, Manifest.permission.BLUETOOTH_SCAN)) {
            permissionsStatusList.add("Use BLUETOOTH_SCAN")
        }
        if (!addPermission(permissionsList, Manifest.permission.BLUETOOTH_ADVERTISE)) {
            permissionsStatusList.add("Use BLUETOOTH_ADVERTISE")
        }
        if (!addPermission(permissionsList, Manifest.permission.BLUETOOTH_CONNECT)) {
            permissionsStatusList.add("Use BLUETOOTH_CONNECT")
        }

        if (permissionsList.isEmpty()) return true
        else ActivityCompat.requestPermissions(this, permissionsList.toTypedArray(), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS)
        return false
    }

    private val REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS) {
            // Entries start at 0, which equals PERMISSION_GRANTED. A permission that was already
            // granted, and so left out of this request, therefore counts as granted; for example
            // CAMERA, which askPermissions never requests, passes unless it appears in the
            // results.
            val perms = hashMapOf(
                Manifest.permission.RECORD_AUDIO to 0,
                Manifest.permission.WRITE_EXTERNAL_STORAGE to 0,
                Manifest.permission.CAMERA to 0,
                Manifest.permission.USE_SIP to 0
            )
            permissions.mapIndexed { pos, perm ->
                perms[perm] = grantResults[pos]
            }
            // RECORD_AUDIO, CAMERA and USE_SIP must all be granted. WRITE_EXTERNAL_STORAGE is
            // ignored from API 29. Any denial closes the activity without starting the phone.
            if (perms[Manifest.permission.RECORD_AUDIO] == PackageManager.PERMISSION_GRANTED
                && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                    || perms[Manifest.permission.WRITE_EXTERNAL_STORAGE] == PackageManager.PERMISSION_GRANTED)
                && perms[Manifest.permission.CAMERA] == PackageManager.PERMISSION_GRANTED
                && perms[Manifest.permission.USE_SIP] == PackageManager.PERMISSION_GRANTED
            ) {
                initPhone()
            } else {
                finish()
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * After 30 000 ms (30 s), the disconnect handling runs only if no call has arrived and been
     * answered by then. The connected listener is removed first, so a late connect is not shown.
     */
    private fun startTimeoutForCallEnd() {
        Handler(Looper.getMainLooper()).postDelayed({
            if (activeCallId == -1 && !userPickupCall) {
                phone!!.setCallConnectedListener(null)
                // remoteContact is null here, so when the intent lacks PhoneFromPush,
                // onCallDisconnected returns at its early check before any cleanup.
                onCallDisconnected(activeCallId, null, 0, null, null)
            }
        }, 30_000)
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * The wake lock is not reference counted, so this one release frees it however many acquires
     * came before.
     */
    override fun onDestroy() {
        proximityWakeLock?.release()
        super.onDestroy()
    }

    private fun getVoipStatus(): String {
        return if (voipManager.isAccountRegistered())
            "Idle"
        else "Disconnected"
    }

    /**
     * Dispatches calls from Dart by method name. Only "getDoNotDisturbOption" replies through
     * result. "mute" expects a map with a Boolean "isMuted", while "speakers" and
     * "setDoNotDisturbOption" expect a bare Boolean; any other type fails the cast.
     */
    fun flutterHandler() {
        voipCHANNEL?.setMethodCallHandler { call, result ->
            when (call.method) {
                "retyRegist" -> {
                    // initPhone may already have set or cleared the listener. Setting it again
                    // afterwards leaves registration callbacks enabled for this retry.
                    initPhone()
                    phone!!.setRegistrationStateListener(this)
                    Log.i("VoipTrack", "$TAG - retyRegist pressed")
                }
                "cancelRegist" -> {
                    phone!!.setRegistrationStateListener(null)
                }
                "call" -> {
                    makeCall(call.arguments.toString())
                    Log.i("VoipTrack", "$TAG - Pressed make a call")
                }
                "callReception" -> {
                    makeCall(voipManager.receptionExtension)
                    Log.i("VoipTrack", "$TAG - Pressed call reception")
                }
                "hangUp" -> {
                    hangUp()
                    Log.i("VoipTrack", "$TAG - Pressed hangup")
                }
                "mute" -> {
                    val args = call.arguments as Map<*, *>
                    phone!!.microphoneMute = (args["isMuted"] as Boolean)
                    Log.i("VoipTrack", "$TAG - Pressed mute: ${args["isMuted"]}")
                }
                "speakers" -> {
                    phone!!.isSpeakerphoneOn = call.arguments as Boolean
                    Log.i("VoipTrack", "$TAG - Pressed speakers: ${call.arguments}")
                }
                "rejectCall" -> {
                    rejectCall()
                    Log.i("VoipTrack", "$TAG - Pressed reject call: $activeCallId")
                }
                "pickUpCall" -> {
                    pickupCall()
                    Log.i("VoipTrack", "$TAG - Pressed pickup call: $activeCallId")
                }
                "setDoNotDisturbOption" -> {
                    setDoNotDisturbOption((call.arguments as Boolean))
                    Log.i("VoipTrack", "$TAG - setDoNotDisturbOption: ${(call.arguments as Boolean)}")
                }
                "getDoNotDisturbOption" -> {
                    val data = CFApp.storedContext.let { AppStorage.getInstance(it).get("do_not_disturb_option") }
                    result.success(data)
                    Log.i("VoipTrack", "$TAG - getDoNotDisturbOption")
                }
                else -> Log.i("VoipTrack", "$TAG - new method came", call.method)
            }
        }
    }

    /**
     * Saves the choice, then dials the matching toggle code as an ordinary SDK call with the
     * speaker level at 0. makeCall and the connect and disconnect callbacks recognise these codes
     * and keep them out of the call UI. The new call id becomes activeCallId, and a
     * RemoteException resets it to -1.
     */
    private fun setDoNotDisturbOption(doNotDisturbOption: Boolean) {
        AppStorage.getInstance(CFApp.storedContext).set("do_not_disturb_option", doNotDisturbOption)
        if (doNotDisturbOption) {
            try {
                activeCallId = phone?.startCall(voipManager.doNotDisturbEnable, phone?.currentAccountId ?: 0)!!
                phone!!.speakerLevel = 0.0f
            } catch (e: RemoteException) {
                activeCallId = -1
                e.printStackTrace()
            }
        } else {
            try {
                activeCallId = phone?.startCall(voipManager.doNotDisturbDisable, phone?.currentAccountId ?: 0)!!
                phone!!.speakerLevel = 0.0f
            } catch (e: RemoteException) {
                activeCallId = -1
                e.printStackTrace()
            }
        }
    }

    /**
     * With a live call only the SDK hang-up is issued here, and the rest of the teardown is in
     * onCallDisconnected. With no call, the reject intention is stored and the disconnect path
     * runs directly.
     */
    private fun hangUp() {
        proximityWakeLock?.release()
        setForceOnScreen(true)
        phone!!.stopForeground()
        if (activeCallId != -1) {
            phone!!.hangUp(activeCallId)
            Log.i("VoipTrack", "$TAG - Call hangup: $activeCallId")
        } else {
            callAction = CallActionIntention.Reject
            onCallDisconnected(activeCallId, "", 0, null, null)
            Log.i("VoipTrack", "$TAG - Set call hangup")
        }
    }

    /**
     * Set by pickupCall and cleared by rejectCall. The call-end timeout reads it, so a user who
     * already chose to answer is not cut off.
     */
    var userPickupCall = false
    /**
     * Null when the device lacks proximity wake locks, so every use goes through ?.. It is created
     * on first use, and with reference counting off, repeated acquires are undone by one release.
     */
    private val proximityWakeLock by lazy {
        (getSystemService(Context.POWER_SERVICE) as PowerManager)
            .takeIf { it.isWakeLockLevelSupported(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK) }
            ?.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, TAG)
            ?.apply { setReferenceCounted(false) }
    }

    /**
     * Shows the connecting state and the call route at once. If the SIP call is not known yet,
     * only the intention is stored, and OnIncomingCall calls this again with the real id. 200 is
     * passed to answerCall as the SIP response code.
     */
    private fun pickupCall() {
        VoipHelper.stopRingTone()
        userPickupCall = true
        proximityWakeLock?.acquire()
        phone!!.stopForeground()
        setForceOnScreen(false)
        voipCHANNEL?.invokeMethod("callState", VoipCallState.Connecting.toString())
        flutterEngine?.navigationChannel?.pushRoute("/voip/call")
        callAction = CallActionIntention.PickUp
        if (activeCallId != -1) {
            phone!!.answerCall(activeCallId, 200, false)
            Log.i("VoipTrack", "$TAG - Picked up call: $activeCallId")
        } else {
            Log.i("VoipTrack", "$TAG - Set to pickup call")
        }
    }

    /**
     * The no-call branch sets Reject after onCallDisconnected, which resets callAction to Unknown.
     * This order keeps the reject intention for a call that arrives later.
     */
    private fun rejectCall() {
        Log.i("Rejected call -> $activeCallId")
        VoipHelper.stopRingTone()
        userPickupCall = false
        proximityWakeLock?.release()
        setForceOnScreen(true)
        phone!!.stopForeground()
        if (activeCallId != -1) {
            phone!!.rejectCall(activeCallId)
            Log.i("VoipTrack", "$TAG - Rejected call: $activeCallId")
        } else {
            onCallDisconnected(activeCallId, "", 0, null, null)
            callAction = CallActionIntention.Reject
            Log.i("VoipTrack", "$TAG - Set to reject call")
        }
    }

    private fun makeCall(contact: String?) {
        try {
            // Restores full speaker level, which the do-not-disturb toggle calls set to 0.
            phone!!.speakerLevel = 1.0f
            activeCallId = phone?.startCall(contact, phone?.currentAccountId ?: 0)!!

            // Do-not-disturb toggle codes are dialled silently, without call UI or log
            if (contact != null &&
                !contact.contains(voipManager.doNotDisturbEnable) &&
                !contact.contains(voipManager.doNotDisturbDisable)
            ) {
                // The reception extension is shown under the "Label_wdaa_reception" key. Any other
                // contact is logged and shown as dialled.
                val name = when (contact) {
                    voipManager.receptionExtension -> "Label_wdaa_reception"
                    else -> null
                }
                voipCHANNEL?.let { VoipHelper.addCallLog(VoipCallLog(name ?: contact, contact, activeCallId, true, false), it) }
                voipCHANNEL?.invokeMethod("newCall", gson.toJson(VoipCallFlutter(name ?: contact, false, "", false, activeCallId)))

                voipCHANNEL?.invokeMethod("callState", VoipCallState.Dialing.toString())
                setForceOnScreen(false)
                proximityWakeLock?.acquire()
                flutterEngine?.navigationChannel?.pushRoute("/voip/call")
            }
        } catch (e: RemoteException) {
            activeCallId = -1
            e.printStackTrace()
        }
    }

    /**
     * Only the overloads that also receive the SIP packet carry handling. This one and the
     * four-argument onCallDisconnected do nothing beyond an optional log.
     */
    override fun onCallConnected(callId: Int, remoteContact: String?) {}

    override fun onCallConnected(callId: Int, remoteContact: String?, sipRequest: String?) {
        Log.i("onCallConnected: callId: $callId, remoteContact: $remoteContact, sipRequest: $sipRequest")

        if (!intent.getBooleanExtra("PhoneFromPush", false)) {
            // Elvis binds tighter than ||, so outside pushes a null remoteContact returns at once.
            // A contact containing either do-not-disturb code also returns, keeping toggle calls
            // silent.
            if (remoteContact?.contains(voipManager.doNotDisturbEnable) ?: return || remoteContact?.contains(voipManager.doNotDisturbDisable) ?: return
            ) {
                return
            }
        }
        VoipHelper.stopRingTone()
        voipCHANNEL?.invokeMethod("callState", VoipCallState.Connected.toString())
        flutterEngine?.navigationChannel?.pushRoute("/voip/call")
        setForceOnScreen(false)
        proximityWakeLock?.acquire()
        phone!!.stopForeground()

        voipCHANNEL?.let { VoipHelper.pickUpCallToLog(it) }

        Log.i("onCallConnected")
    }

    override fun onCallError(remoteContact: String?, statusCode: Int, message: String?) {
        TODO("Not yet implemented")
    }

    override fun onCallDisconnected(callId: Int, remoteContact: String?, statusCode: Int, statusMessage: String?, sipPacket: String?) {
        Log.i("onCallDisconnected - callId: $callId, remoteContact: $remoteContact, statusCode: $statusCode, statusMessage: $statusMessage, sipPacket: $sipPacket")

        if (!intent.getBooleanExtra("PhoneFromPush", false)) {
            if (remoteContact?.contains(voipManager.doNotDisturbEnable) ?: return || remoteContact?.contains(voipManager.doNotDisturbDisable) ?: return
            ) {
                return
            }
        }

        // Teardown order: leave the Flutter call screen, stop receiving disconnects on this
        // instance, then reset callAction, the wake lock, the screen flags and activeCallId before
        // reporting state Unknown.
        VoipHelper.stopRingTone()
        flutterEngine?.navigationChannel?.pushRoute("/exit")
        phone!!.setCallDisconnectedListener(null)
        callAction = CallActionIntention.Unknown
        proximityWakeLock?.release()
        setForceOnScreen(true)
        activeCallId = -1
        voipCHANNEL?.invokeMethod("callState", VoipCallState.Unknown.toString())
        phone!!.stopForeground()
        // Once the call-log stream from endCurrentCallToLog emits, SplashScreen is started.
        // NEW_TASK lets the start work from a context that is not an Activity, and CLEAR_TOP drops
        // activities above an existing instance.
        CodeUtils.runOnUIThread {
            voipCHANNEL?.let {
                VoipHelper.endCurrentCallToLog(it)
                    .subscribe {
                        CFApp.storedContext.startActivity(Intent(CFApp.storedContext, SplashScreen::class.java).apply {
                            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        })
                    }
            }
        }
    }

    override fun onCallDisconnected(callId: Int, remoteContact: String?, statusCode: Int, statusMessage: String?) {
        Log.i("onCallDisconnected - $remoteContact")
    }

    /**
     * Registration done: stop listening and continue to the route chosen by the intent.
     */
    override fun onRegistered(accId: Long) {
        Log.i("onRegistered => $accId")
        phone!!.setRegistrationStateListener(null)
        openFlutterPage()
    }

    override fun onUnRegistered(accId: Long) {
        Log.i("onUnRegistered")
        voipCHANNEL?.invokeMethod("voipStatus", getVoipStatus())
        phone!!.setRegistrationStateListener(null)
    }

    override fun onRegistrationFailed(accId: Long, statusCode: Int, statusText: String?) {
        Log.i("onRegistrationFailed: aacId -> $accId, statusCode: $statusCode, statusText: $statusText ")
        // Codes below 400 are not treated as failures, and the listener stays on to wait for a
        // final answer. From 400 up, for example 401 or 403, Dart gets an "error" status with the
        // registering page and listening stops. finish() only schedules closing, so the lines
        // after it still run.
        if (statusCode < 400) {
            phone!!.setRegistrationStateListener(this)
        } else {
            if (!hasFlutterScreenOpen) {
                finish()
            }
            voipCHANNEL?.invokeMethod("registrationState", gson.toJson(VoipRegistrationStatus("error", null)))
            flutterEngine?.navigationChannel?.pushRoute("/voip/registering")
            phone!!.setRegistrationStateListener(null)
        }
    }

    /**
     * Remote contact last shown for an incoming call, set in openRinging and openCallAccepted.
     */
    var caller = ""

    /**
     * What to do with the next incoming call if the user decided before it arrived: Unknown shows
     * the incoming screen, PickUp answers and Reject declines.
     */
    private var callAction: CallActionIntention = CallActionIntention.Unknown

    override fun OnIncomingCall(callId: Int, remoteContact: String?, accountId: Long) {
        Log.i("OnIncomingCall2 -> $callId -> Remote -> $remoteContact")
    }

    /**
     * The display name is derived only for non-push calls whose contact has a "sip" URI, and only
     * the reception extension gets a label. In every other case the raw remoteContact is shown.
     */
    override fun OnIncomingCall(callId: Int, remoteContact: String?, accountId: Long, sipRequest: String?) {
        val name = when {
            remoteContact.isNullOrEmpty() || intent.getBooleanExtra("PhoneFromPush", false) -> null
            remoteContact.contains("sip") -> {
                // Takes the user part of "Name <sip:user@host>" or "sip:user@host"; for example
                // "Desk <sip:100@pbx>" gives "100".
                when (remoteContact.substringAfter("sip:").substringBefore("@")) {
                    voipManager.receptionExtension -> "Label_wdaa_reception"
                    else -> null
                }
            }
            else -> null
        }
        setForceOnScreen(true)
        // Stored before the callAction branch, because pickupCall and rejectCall act on
        // activeCallId.
        activeCallId = callId

        voipCHANNEL?.invokeMethod("newCall", gson.toJson(VoipCallFlutter(name ?: remoteContact, true, "", false, callId)))

        // popRoute removes the current Flutter screen before the next one is pushed. For PickUp,
        // pickupCall then pushes "/voip/call".
        when (callAction) {
            CallActionIntention.Unknown -> {
                flutterEngine?.navigationChannel?.let {
                    it.popRoute()
                    it.pushRoute("/voip/incoming")
                }
            }
            CallActionIntention.PickUp -> {
                flutterEngine?.navigationChannel?.let {
                    it.popRoute()
                }
                pickupCall()
            }
            CallActionIntention.Reject -> {
                rejectCall()
            }
            else -> {
                // Nothing to call here
            }
        }
        // The call is unmuted with full microphone level and the connect listener set for every
        // incoming call, whatever the branch above chose.
        phone!!.microphoneMute = false
        phone!!.setCallConnectedListener(this)
        phone!!.microphoneLevel = 1.0f
        voipCHANNEL?.let {
            VoipHelper.addCallLog(VoipCallLog(name ?: remoteContact ?: "", remoteContact ?: "", activeCallId, true, true), it)
        }
        Log.i("OnIncomingCall -> $callId -> Remote -> $remoteContact")
    }
}
