package com.zalletra.app

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.ComponentName
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.widget.EditText
import com.zalletra.Pin
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import standins.StandIns

/**
 * Runs the app the way a device would: the stand-in servers up, each activity that the app starts
 * created and resumed in turn, the main looper run while background work finishes.
 */
class AppRun {

    val standIns: StandIns = StandIns.get().apply { setReachable(true) }

    init {
        // The device is online: its network has internet, validated, as a phone's Wi-Fi would.
        val connectivity = shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java))
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        val network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java).activeNetwork
        connectivity.setNetworkCapabilities(network, capabilities)
        connectivity.networkCallbacks.forEach { it.onCapabilitiesChanged(network!!, capabilities) }
    }
    val controllers = mutableListOf<ActivityController<out Activity>>()

    /** The resumed activity that was started last and is not finishing. */
    val current: Activity? get() = controllers.map { it.get() }.lastOrNull { !it.isFinishing && !it.isDestroyed }

    /** Starts the launcher activity, as the home screen's icon does. */
    fun launch(): AppRun {
        val app = RuntimeEnvironment.getApplication()
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        start(launcher)
        return this
    }

    /** Called with each activity once it is created and resumed. */
    var onStarted: (Activity) -> Unit = {}

    /** Intents that no activity of the app answers (a permission request, a browser link). */
    val outside = mutableListOf<Intent>()

    fun start(intent: Intent) {
        val component = intent.component ?: RuntimeEnvironment.getApplication().packageManager
                .queryIntentActivities(intent, 0).firstOrNull()?.activityInfo?.let { ComponentName(it.packageName, it.name) }
        if (component == null || component.packageName != RuntimeEnvironment.getApplication().packageName) {
            outside += intent
            return
        }
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(component.className) as Class<out Activity>
        controllers += Robolectric.buildActivity(activityClass, intent).setup()
        onStarted(controllers.last().get())
    }

    /** Runs the main looper and starts what the app starts until [done] holds, or fails after [seconds]. */
    fun until(seconds: Int = 30, done: (Activity?) -> Boolean): Activity? {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            val app = shadowOf(RuntimeEnvironment.getApplication())
            var next = app.nextStartedActivity
            while (next != null) {
                start(next)
                shadowOf(Looper.getMainLooper()).idle()
                next = app.nextStartedActivity
            }
            controllers.forEach { if (it.get().isFinishing && !it.get().isDestroyed) it.pause().stop().destroy() }
            if (done(current)) return current
            if (System.currentTimeMillis() > end) throw AssertionError("Timed out on ${current?.javaClass?.simpleName}")
            Thread.sleep(50)
        }
    }

    /** Waits until an activity of [type] is the current one. */
    fun <T : Activity> until(type: Class<T>, seconds: Int = 30): T = type.cast(until(seconds) { type.isInstance(it) })

    /** On [home], enters [pin] in the app's PIN dialog, as a guest switching to another app; returns the dialog. */
    fun enterPin(home: Activity, pin: String): AlertDialog {
        Pin.showPinDialog(home)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        until { true }
        dialog.allViews().filterIsInstance<EditText>().first().setText(pin)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        return dialog
    }
}
