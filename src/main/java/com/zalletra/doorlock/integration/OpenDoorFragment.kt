/*
 * Runs the door-opening popup: it makes sure Bluetooth is on, checks the runtime permissions and
 * location that the current lock provider needs, then subscribes to the view model's UI state and
 * starts the open-door coroutine. Bluetooth state goes from the broadcast receiver into a
 * BehaviorSubject that checkBluetoothAndStartScanning observes, and each switch to true runs
 * doScan. onAttach hands the host to the manager as its callback. onViewCreated creates the Job
 * that backs coroutineContext and registers the receiver. onDestroyView cancels that Job,
 * unregisters the receiver and disposes both subscriptions. Every UI state rewires the cancel and
 * positive buttons through show.
 */
package com.zalletra.doorlock.integration

import android.Manifest
import android.animation.ValueAnimator
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.PorterDuff
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.airbnb.lottie.LottieAnimationView
import com.renleren.common.CFApp
import com.renleren.common.extensions.canLog
import com.renleren.common.extensions.setGone
import com.renleren.common.utils.setVisibleText
import com.zalletra.showLogAndTrace
import com.zalletra.app.AppObservables
import com.zalletra.app.t
import com.zalletra.doorlock.integration.jwm.OpenDoorCallbackInterface
import com.zalletra.doorlockassaabloy.integration.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.koin.standalone.KoinComponent
import org.koin.standalone.inject

class OpenDoorFragment : Fragment(), CoroutineScope, KoinComponent {
    companion object {
        internal val TAG = OpenDoorFragment::class.java.simpleName
    }

    /**
     * Parent of every coroutine launched here. It is created in onViewCreated and cancelled in
     * onDestroyView, which also cancels its children such as openDoorJob.
     */
    private var job: Job? = null
    /**
     * Holds only the most recently launched openDoor or cancelScan coroutine, so cancelOpenDoor
     * can stop the latest one.
     */
    private var openDoorJob: Job? = null
    private var bluetoothConnectedDisposable: Disposable? = null
    private var uiStateDisposable: Disposable? = null

    /**
     * Request codes keep the three requests apart: 21 for the enable-Bluetooth activity, 22 for
     * location and 23 for the Bluetooth runtime permissions.
     */
    private val PERMISSION_REQUEST_BLE = 21

    private val PERMISSION_REQUEST_LOCATION = 22
    private val PERMISSION_REQUEST_BLUETOOTH_CONNECT = 23

    /**
     * job!! throws if it is read before onViewCreated has set job, so launch works only once the
     * view exists.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job!!

    /**
     * The provider of this Koin-injected manager decides in doScan which permission and location
     * checks apply.
     */
    private val doorLockManager: DoorLockManager by inject()

    /**
     * Created on first access and scoped to this fragment, so a retry reuses the same view model
     * and its uiState.
     */
    val viewModel by lazy { ViewModelProviders.of(this).get(OpenDoorFragmentViewModel::class.java) }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.setup_popup, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A fresh Job on every view creation, because the previous one was cancelled in
        // onDestroyView and cannot parent new coroutines.
        job = Job()
        view.findViewById<ImageView>(R.id.header_icon).setImageResource(R.drawable.icon_open_room_door)
        view.findViewById<ImageView>(R.id.header_icon).background.setColorFilter(AppObservables.currentTheme.colorOverWhite, PorterDuff.Mode.SRC_ATOP)

        view.findViewById<TextView>(R.id.title_tv).typeface = ResourcesCompat.getFont(view.findViewById<TextView>(R.id.title_tv).context,R.font.opensansbold)
        // The PIN views start hidden. show reveals the container only for states that carry a
        // roomPin.
        view.findViewById<LinearLayout>(R.id.room_pin_container).setGone(true)
        view.findViewById<AppCompatTextView>(R.id.insert_pin_text).setGone(true)

        // The receiver is registered before the first check so that broadcasts caused by enable()
        // or by the user turning Bluetooth on reach the subject. onDestroyView unregisters it.
        val filter = IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
        requireContext().registerReceiver(bluetoothStateChangeReceiver, filter)

        checkBluetoothAndStartScanning(view)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // The host context must implement the callback interface. Otherwise attaching fails
            // with a ClassCastException that names the context.
            doorLockManager.openDoorCallbackInterfaceListener = context as OpenDoorCallbackInterface
        } catch (ex: ClassCastException) {
            throw ClassCastException(context.toString() + " must implement OpenDoorCallbackInterface ")
        }
    }

    /* BLE chain */

    private val bluetoothConnectedSubj = BehaviorSubject.createDefault<Boolean>(false)

    /**
     * Checks whether Bluetooth is enabled and starts scanning once it is.
     * If not, it enables Bluetooth or asks the user to, and waits for the state change broadcast.
     */
    internal fun checkBluetoothAndStartScanning(view: View) {
        // Disposing the old subscription first stops a retry from stacking a second observer on
        // the same subject.
        bluetoothConnectedDisposable?.dispose()
        bluetoothConnectedDisposable = null

        val bluetoothAdapter = (requireContext().getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter

        // The subject replays its latest value, so the new subscription gets this current state at
        // once. For example, if the receiver last pushed false and the adapter is now on, true
        // arrives and doScan runs.
        bluetoothConnectedSubj.onNext(bluetoothAdapter.isEnabled)

        // distinctUntilChanged() drops only repeats of the previous value, so a true, false, true
        // sequence passes every change through.
        bluetoothConnectedDisposable =
            bluetoothConnectedSubj
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext { btConnected ->
                    if (btConnected) {
                        // This is the only way into doScan. It runs for each change from false to
                        // true.
                        doScan(view)
                    } else {
                        // On isGP builds the adapter is switched on directly and only a loading
                        // text is shown. The later STATE_ON broadcast then emits true and starts
                        // the scan.
                        if (AppObservables.build.isGP) {
                            bluetoothAdapter.enable()
                            val tvTitle = view.findViewById<TextView>(R.id.title_tv)
                            tvTitle.setVisibleText(t("open_door"))
                            val tvStatus = view.findViewById<AppCompatTextView>(R.id.status_tv)
                            tvStatus.setVisibleText(t("Label_wdaa_loading").toString())
                            view.findViewById<Button>(R.id.cancel_btn).setGone(true)
                            view.findViewById<Button>(R.id.positive_btn).setGone(true)
                        } else {
                            // From API 31 the Bluetooth permissions are requested at runtime
                            // before the user is asked to turn Bluetooth on.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) { //Android API31+
                                requestMultiplePermissions(
                                    arrayOf(
                                        Manifest.permission.BLUETOOTH_SCAN,
                                        Manifest.permission.BLUETOOTH_ADVERTISE,
                                        Manifest.permission.BLUETOOTH_CONNECT
                                    ), PERMISSION_REQUEST_BLUETOOTH_CONNECT
                                )
                            }
                            // Opens the system prompt to turn Bluetooth on, using request code 21.
                            val enableBTIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                            startActivityForResult(enableBTIntent, PERMISSION_REQUEST_BLE)

                            val tvTitle = view.findViewById<TextView>(R.id.title_tv)
                            tvTitle.setVisibleText(t("open_door"))
                            val tvStatus = view.findViewById<AppCompatTextView>(R.id.status_tv)
                            tvStatus.setVisibleText(t("bluetooth_unavailable").toString())
                            view.findViewById<Button>(R.id.cancel_btn).text = t("Label_wdaa_cancel")
                            showCancel {}
                            // Retry runs the whole check again and reads the adapter state afresh.
                            show(view.findViewById(R.id.positive_btn), t("retry")) { checkBluetoothAndStartScanning(view) }
                        }
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError { error ->
                    Log.e(TAG, "Bluetooth check failed", error)
                    // Shows the error's message, or an empty status when it has none.
                    view.findViewById<AppCompatTextView>(R.id.status_tv).setVisibleText(error.message.orEmpty())
                }
                .subscribe({}, {})
    }

    fun requestMultiplePermissions(permissions: Array<String>, requestCode: Int) {
        // activity!! throws if the fragment is no longer attached.
        ActivityCompat.requestPermissions(activity!!, permissions, requestCode)
    }

    /**
     * Safe method to be called before doing a scan.
     * It already checks prerequisites and will take care of dialogs and messages to the user.
     */
    private fun doScan(view: View) {
        // Five providers need the Bluetooth permissions. Below API 31
        // hasBluetoothConnectPermissions returns true, so this branch runs only on newer systems.
        if ((doorLockManager.doorLockProvider == DoorLockProviders.ASSA_ABLOY
                || doorLockManager.doorLockProvider == DoorLockProviders.JWM
                || doorLockManager.doorLockProvider == DoorLockProviders.SALTO
                || doorLockManager.doorLockProvider == DoorLockProviders.LOOPKEY
                || doorLockManager.doorLockProvider == DoorLockProviders.KEYSTEP) && !hasBluetoothConnectPermissions()
        ) {
            // After the request, the popup shows a nearby-devices message. Retry calls doScan
            // again but does not check the Bluetooth state again.
            requestMultiplePermissions(
                arrayOf(
                    Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_ADVERTISE,
                    Manifest.permission.BLUETOOTH_CONNECT
                ), PERMISSION_REQUEST_BLUETOOTH_CONNECT
            )
            val tvTitle = view.findViewById<TextView>(R.id.title_tv)
            tvTitle.setVisibleText(t("open_door"))
            val tvStatus = view.findViewById<AppCompatTextView>(R.id.status_tv)
            tvStatus.setVisibleText(t("nearby_devices_unavailable").toString())
            view.findViewById<Button>(R.id.cancel_btn).text = t("Label_wdaa_cancel")
            showCancel {}
            show(view.findViewById(R.id.positive_btn), t("retry")) { doScan(view) }
            return
        }

        // Location is required for ASSA ABLOY on API 29-30, and for JWM and SALTO.
        if (!isLocationEnabled() && ((android.os.Build.VERSION.SDK_INT <= 30 && android.os.Build.VERSION.SDK_INT >= 29) && doorLockManager.doorLockProvider == DoorLockProviders.ASSA_ABLOY || doorLockManager.doorLockProvider == DoorLockProviders.JWM || doorLockManager.doorLockProvider == DoorLockProviders.SALTO)) {
            // && binds tighter than ||, so this branch runs when location is off and the provider
            // is either ASSA ABLOY on API 29 or 30, or JWM or SALTO on any API level. For example,
            // SALTO on API 33 is blocked, while ASSA ABLOY on API 33 goes on. "Off" also covers a
            // missing fine-location grant, because isLocationEnabled checks both.
            ActivityCompat.requestPermissions(activity!!, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), PERMISSION_REQUEST_LOCATION)
            val tvTitle = view.findViewById<TextView>(R.id.title_tv)
            tvTitle.setVisibleText(t("open_door"))
            val tvStatus = view.findViewById<AppCompatTextView>(R.id.status_tv)
            tvStatus.setVisibleText(t("location_unavailable").toString())
            view.findViewById<Button>(R.id.cancel_btn).text = t("Label_wdaa_cancel")
            showCancel {}
            show(view.findViewById(R.id.positive_btn), t("retry")) { doScan(view) }
            return
        }

        // Only one subscription is kept; it is replaced on each call and cleared when the view is
        // destroyed.
        uiStateDisposable?.dispose()
        // Each emitted state redraws the whole popup through show. When canLog is set, a log line
        // for the subscription is added.
        uiStateDisposable = (viewModel.uiState
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { uiState ->
                show(view, uiState)
            }
            .let { if (canLog) it.doOnSubscribe { Log.v(TAG, "uiState: subscribed") } else it }
            .subscribe(
                { Log.v(TAG, "uiState: next") },
                { Log.e(TAG, "uiState: error", it) },
                { Log.v(TAG, "uiState: complete") }))

        // The subscription is set up before openDoor starts, so the view is already listening when
        // the first states are emitted.
        doOpenDoor()
    }

    /**
     * Shows [state]: its title, status and animation, the room PIN (censored until toggled) while
     * scanning, and the buttons for it: cancel while scanning, close on success, retry on error.
     */
    private fun show(view: View, state: OpenDoorUiState) {
        view.findViewById<TextView>(R.id.title_tv).setVisibleText(state.title)
        view.findViewById<AppCompatTextView>(R.id.status_tv).setVisibleText(state.status)
        view.findViewById<LottieAnimationView>(R.id.image_view).showAnimation(state.animation)
        val pin = state.roomPin
        // The container is gone when the state has no PIN.
        view.findViewById<LinearLayout>(R.id.room_pin_container).setGone(pin == null)
        if (pin != null) {
            val censoredPin = replaceCodeWithAsterisks(pin)
            // Passing true makes the toggle return false and show the censored text, so the PIN
            // starts hidden: "1234" appears as "****". The local isPinVisible is captured by the
            // click listener and flips on each tap.
            var isPinVisible = togglePinCodeVisibility(true, pin, censoredPin)
            view.findViewById<ImageButton>(R.id.toggle_pin).setOnClickListener { isPinVisible = togglePinCodeVisibility(isPinVisible, pin, censoredPin) }
        }
        val cancel = view.findViewById<Button>(R.id.cancel_btn)
        val positive = view.findViewById<Button>(R.id.positive_btn)
        when (state) {
            is OpenDoorUiState.Scanning -> {
                // While scanning, cancel records a cancelled scan, the positive button is hidden
                // and demo builds get the long-press fake buttons.
                OpenDoorAnalytics.scanning()
                cancel.text = t("Label_wdaa_cancel")
                showCancel { OpenDoorAnalytics.cancelScanning() }
                positive.setGone(true)
                if (AppObservables.isDemo) setupFakeButtons()
            }
            OpenDoorUiState.Success -> {
                // On success the fake buttons are removed, and OK closes the popup as a success.
                removeFakeButtons()
                cancel.setGone(true)
                show(positive, t("ok")) { stopAndCloseDialog(CloseDialogReason.AppSuccess) }
            }
            is OpenDoorUiState.Error -> {
                // Retry on error calls doOpenDoor directly. It skips the Bluetooth and permission
                // checks and keeps the current uiState subscription.
                removeFakeButtons()
                cancel.text = t("Label_wdaa_cancel")
                showCancel { OpenDoorAnalytics.doorFailed() }
                show(positive, t("retry")) {
                    OpenDoorAnalytics.retryScanning()
                    doOpenDoor()
                }
            }
        }
    }

    private fun hasBluetoothConnectPermissions(): Boolean {
        // The three permissions are checked only from API 31. Older systems always get true.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            (ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.BLUETOOTH_SCAN
            ) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.BLUETOOTH_ADVERTISE
            ) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.BLUETOOTH_CONNECT
            ) == PackageManager.PERMISSION_GRANTED)
        } else true;
    }

    private fun isLocationEnabled(): Boolean {
        // Uses the stored application context rather than the fragment's. The result is true only
        // if the GPS or network provider is on and fine location is granted.
        val locationManager = CFApp.storedContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager

        val locationEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(
            LocationManager.NETWORK_PROVIDER
        )
        val permissionGranted = CFApp.storedContext.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED

        return locationEnabled && permissionGranted
    }

    /**
     * To censor the PIN code
     */
    internal fun replaceCodeWithAsterisks(code: String) = buildString { repeat(code.length) { append("*") } }

    /**
     * Toggles between showing the PIN code and its censored form
     */
    internal fun togglePinCodeVisibility(isPinVisible: Boolean, pin : String, censoredPin : String) : Boolean{
        // Returns the new visibility. True shows the plain PIN in black with the hide icon, and
        // false shows the asterisks with the show icon.
        var changedPinVisibility = !isPinVisible

        if (changedPinVisibility) {
            view!!.findViewById<ImageButton>(R.id.toggle_pin).setImageResource(R.drawable.hide)
            view!!.findViewById<AppCompatTextView>(R.id.pin_code).text = pin
            view!!.findViewById<AppCompatTextView>(R.id.pin_code).setTextColor(Color.BLACK)
        } else {
            view!!.findViewById<ImageButton>(R.id.toggle_pin).setImageResource(R.drawable.show)
            view!!.findViewById<AppCompatTextView>(R.id.pin_code).text = censoredPin
        }

        return changedPinVisibility
    }

    internal fun setupFakeButtons() {
        // A long press on the animation adds the two fake buttons. The takeIf stops adding once
        // the parent holds exactly four children, which is the count after one press if it started
        // with two.
        view!!.findViewById<LottieAnimationView>(R.id.image_view).setOnLongClickListener {
            (view!!.findViewById<Button>(R.id.cancel_btn).parent as? ViewGroup)?.takeIf { it.childCount != 4 }?.let { p ->
                val successButton = Button(p.context)
                successButton.text = "Fake\nSuccess"
                successButton.setOnClickListener { stopAndCloseDialog(CloseDialogReason.AppSuccess) }
                successButton.tag = "fake"
                // Success goes first at index 0 and failure goes last. The "fake" tag is what
                // removeFakeButtons searches for.
                p.addView(successButton, 0)

                val failureButton = Button(p.context)
                failureButton.text = "Fake\nFailure"
                failureButton.setOnClickListener { stopAndCloseDialog(CloseDialogReason.AppFail) }
                failureButton.tag = "fake"
                p.addView(failureButton)
            }
            // Returning true consumes the long click.
            true
        }
    }

    internal fun removeFakeButtons() {
        val cancel = view!!.findViewById<Button>(R.id.cancel_btn)
        val p = cancel.parent as? ViewGroup

        // The children are copied to a list before removal, so the parent's child list does not
        // change while it is being iterated.
        p?.children?.toList()?.filter { it.tag == "fake" }?.reversed()?.forEach { (it.parent as? ViewGroup)?.removeView(it) }
    }

    internal fun cancelOpenDoor() {
        // The running coroutine is cancelled and cancelScan is launched in its place. The try
        // covers only starting the coroutine, such as the job!! read in coroutineContext. It does
        // not cover failures inside cancelScan.
        openDoorJob?.cancel()
        try {
            openDoorJob = launch {
                viewModel.cancelScan()
            }
        } catch (ex: Exception) {
            showLogAndTrace(TAG, ex)
        }
    }

    internal fun doOpenDoor() {
        try {
            // The reference is overwritten without cancelling a previous coroutine, so
            // cancelOpenDoor reaches only the latest one.
            openDoorJob = launch {
                viewModel.openDoor()
            }
        } catch (ex: Exception) {
            showLogAndTrace(TAG, ex)
        }
    }

    /**
     * Stops any door operation still running, records the outcome and closes the dialog.
     */
    internal fun stopAndCloseDialog(reason: CloseDialogReason) {
        // The scan is stopped before analytics is recorded and the host activity is finished.
        cancelOpenDoor()
        when (reason) {
            CloseDialogReason.AppSuccess -> OpenDoorAnalytics.doorOpened()
            CloseDialogReason.AppFail -> OpenDoorAnalytics.doorFailed()
        }
        // This finishes the whole host activity, not just this fragment.
        activity?.finish()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Cancelling the parent Job also cancels openDoorJob. Disposing both subscriptions stops
        // callbacks from reaching views that no longer exist.
        job?.cancel()
        requireContext().unregisterReceiver(bluetoothStateChangeReceiver)
        bluetoothConnectedDisposable?.dispose()
        bluetoothConnectedDisposable = null
        uiStateDisposable?.dispose()
        uiStateDisposable = null
    }

    /**
     * A null animation hides the view. Otherwise the animation loops forever and the view is made
     * visible.
     */
    internal fun LottieAnimationView.showAnimation(anim: Int?) {
        if (anim == null) {
            setGone(true)
        } else {
            setAnimation(anim)
            repeatCount = ValueAnimator.INFINITE
            playAnimation()
            visibility = View.VISIBLE
        }
    }

    /**
     * Enables and shows the button, sets its title and replaces any earlier click listener.
     */
    private fun show(button: Button, title: String, onClick: (View) -> Unit) {
        button.isEnabled = true
        button.visibility = View.VISIBLE
        button.text = title
        button.setOnClickListener { onClick(it) }
    }

    /**
     * Every cancel tap first cancels the door operation, then runs the given extra action, then
     * finishes the host activity.
     */
    private fun showCancel(onClick: () -> Unit) {
        view!!.findViewById<Button>(R.id.cancel_btn).apply {
            isEnabled = true
            visibility = View.VISIBLE
            setOnClickListener {
                cancelOpenDoor()
                onClick.invoke()
                activity?.finish()
            }
        }
    }

    /* BroadcastReceiver */

    private val bluetoothStateChangeReceiver = object : BroadcastReceiver() {
        // Only STATE_ON emits true, and TURNING_ON counts as off. OFF, then TURNING_ON, then ON
        // emits false, false, true, which distinctUntilChanged reduces to false then true, so
        // doScan runs. Other states, ERROR included, emit nothing.
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == BluetoothAdapter.ACTION_STATE_CHANGED) {
                when (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
                    BluetoothAdapter.STATE_OFF, BluetoothAdapter.STATE_TURNING_OFF, BluetoothAdapter.STATE_TURNING_ON -> bluetoothConnectedSubj.onNext(false)
                    BluetoothAdapter.STATE_ON -> bluetoothConnectedSubj.onNext(true)
                }
            }
        }
    }
}
