/*
 * Shows a settings screen: onCreate inflates the layout, places a SettingsFragment in the
 * container and sets up the NavBar with a back button and a title taken from EntityRepository.
 * reload puts in a fresh fragment and re-reads the title, so the screen can be rebuilt after the
 * entity data changes. A long press on the NavBar title calls SendData.sendData and then switches
 * demo mode. When demo mode is on, it asks for confirmation to turn it off. Otherwise it asks for
 * a password to turn it on. Either successful path clears EntityRepository and restarts the app at
 * SplashScreen. The setTitle override keeps the NavBar title and the activity title the same.
 */
package com.zalletra.settings

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import com.renleren.common.CFActivity
import com.renleren.common.extensions.canLog
import com.renleren.common.extensions.confirmDialog
import com.renleren.common.extensions.isVisible
import com.renleren.common.extensions.setupWithEditText
import com.renleren.common.utils.CodeUtils
import com.renleren.common.utils.Log
import com.zalletra.R
import com.zalletra.StandardButtons
import com.zalletra.app.AppObservables
import com.zalletra.app.NavBar
import com.zalletra.app.SplashScreen
import com.zalletra.app.t
import com.zalletra.common.keys.StatisticConstants
import com.zalletra.guest.GuestHelper
import com.zalletra.services.EntityRepository
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.exceptions.CompositeException
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.internal.functions.Functions

class SettingsActivity : CFActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_b2b_settings)
        // Only on a fresh start; after recreation the fragment manager restores the existing
        // fragment, and replacing it here would throw that restored instance away.
        if (savedInstanceState == null) setupFragment()
        initNavbar()
    }

    internal fun reload() {
        setupFragment()
        setTitle()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the foreground, so the screen view is reported each time and not
        // once per creation.
        StatisticConstants.analytics.screen(this, "SETTINGS_SCREEN")
    }

    private fun setupFragment() {
        // commitAllowingStateLoss lets reload run even after the state has been saved, but such a
        // transaction can be lost if the activity is later restored.
        supportFragmentManager
            .beginTransaction()
            .replace(com.zalletra.news.R.id.container, SettingsFragment())
            .commitAllowingStateLoss()
    }

    private fun initNavbar() {
        val bar = this.findViewById<NavBar>(R.id.navbar)!!
        bar.setLeftButton(StandardButtons().backButton)
        if (!bar.rightButton.isVisible) bar.setSpaceOnRight()
        bar.titleView.isAllCaps = true
        setTitle()

        // Returning true consumes the long click, so no other long-click handling runs on the
        // title.
        bar.titleView.setOnLongClickListener {
            SendData.sendData()

            if (AppObservables.isDemo) {
                // already demo
                var single = confirmDialog(this, "Device is already Demo", "Switch to normal?", "Switch", "Cancel")
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSuccess {
                        // The dialog's boolean result; false leaves demo mode as it is, and
                        // nothing is restarted.
                        if (it) {
                            GuestHelper.get().demoDevice = false
                            CodeUtils.toast("Demo Disabled!")
                            // restart the app from the splash screen
                            val context = bar.context
                            // The cached entity data is cleared before the restart, so
                            // SplashScreen loads it again under the new demo setting; CLEAR_TOP
                            // removes activities above an existing SplashScreen in the task.
                            EntityRepository.clear()
                            val intent = Intent(context, SplashScreen::class.java).putExtra("simple", true)
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            context.startActivity(intent)
                        }
                    }
                // The logging hooks are chained only when canLog is true, so otherwise the Single
                // has no extra side effects.
                val tag = TAG
                if (canLog) {
                    single = single.doOnSubscribe {
                        Log.v(tag, "DisableDemo [Subscribe]" + if (CodeUtils.isMainThread()) " [MainThread]" else "")
                    }
                }
                if (canLog) {
                    single = single.doOnDispose { Log.v(tag, "DisableDemo [Disposed]") }
                }
                // The success value is ignored because the work happens in doOnSuccess; a
                // CompositeException is unpacked so each inner cause is logged with its own stack
                // trace.
                single.subscribe(Functions.emptyConsumer(), Consumer<Throwable> { e ->
                    if (e is CompositeException) {
                        Log.w(tag, "DisableDemo: error: " + e.message)
                        for (inner in e.exceptions) {
                            Log.w(tag, "  \\--> DisableDemo: error " + inner.message, inner)
                        }
                    } else {
                        Log.w(tag, "DisableDemo: error: $e", e)
                    }
                })
            } else {
                // The dialog is shown only from doOnSubscribe below, so it appears when
                // maybe.subscribe runs, not when it is built.
                val s = AlertDialog.Builder(bar.context).setTitle("Enter password:").setupWithEditText("", t("ok"), t("Label_wdaa_cancel"))
                // isAllCaps only changes how the text is displayed, so the typed value can still
                // be lowercase.
                s.editText.isAllCaps = true
                var maybe = s.maybe
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSuccess {
                        // The first literal must match exactly, including case, but the second is
                        // compared after uppercasing, so typing it in lowercase also passes; any
                        // other input changes nothing.
                        if (it == "DEMO_PASSWORD" || it.uppercase() == "DEMO0000") {
                            GuestHelper.get().demoDevice = true
                            CodeUtils.toast("Demo Enabled!")
                            // restart the app from the splash screen
                            val context = bar.context
                            EntityRepository.clear()
                            val intent = Intent(context, SplashScreen::class.java).putExtra("simple", true)
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            context.startActivity(intent)
                        }
                    }
                    .doOnSubscribe { s.show() }
                val tag = TAG
                if (canLog) {
                    maybe = maybe.doOnSubscribe {
                        Log.v(tag, "EnableDemo [Subscribe]" + if (CodeUtils.isMainThread()) " [MainThread]" else "")
                    }
                }
                if (canLog) {
                    maybe = maybe.doOnDispose { Log.v(tag, "EnableDemo [Disposed]") }
                }
                // Unlike the disable branch, a completion callback is given, which logs when the
                // Maybe ends without emitting a value.
                maybe.subscribe(
                    Functions.emptyConsumer(),
                    Consumer<Throwable> { e ->
                        if (e is CompositeException) {
                            Log.w(tag, "EnableDemo: error: " + e.message)
                            for (inner in e.exceptions) {
                                Log.w(tag, "  \\--> EnableDemo: error " + inner.message, inner)
                            }
                        } else {
                            Log.w(tag, "EnableDemo: error: $e", e)
                        }
                    },
                    Action { Log.d(tag, "EnableDemo: completed") }
                )!!
            }

            true
        }
    }

    private fun setTitle() {
        val entity = EntityRepository.getEntity()
        // Requires EntityRepository to hold an entity whose settings label resolves; a null in
        // either place throws NullPointerException, and this runs both from onCreate (through
        // initNavbar) and from reload.
        setTitle(entity!!.getSettingsLabel("Label_wdaa_settings")!!)
    }

    override fun setTitle(title: CharSequence) {
        // The lookup may return null, and the safe call then skips the NavBar but still sets the
        // activity title.
        val bar = this.findViewById<NavBar>(R.id.navbar)
        bar?.setTitle(title)
        super.setTitle(title)
    }
}
