package com.zalletra.checkin

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.zalletra.app.AppRun
import com.zalletra.app.allViews
import com.zalletra.app.t
import com.zalletra.checkinnonius.CheckinNoniusDialogActivity
import com.zalletra.checkinnonius.R
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * On the check-in dialog a feature opened (its gate), checks the sample guest in (Silva, R1001, as
 * the Nonius cloud stand-in knows her) and continues to the feature.
 */
fun checkInAndContinue(run: AppRun) {
    val dialog = run.until(CheckinNoniusDialogActivity::class.java)
    submitReservation(run, dialog, "Silva", "R1001")
    run.until(30) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); dialog.findViewById<TextView>(R.id.title_tv).text.startsWith(t("welcome_title")) }
    dialog.findViewById<View>(R.id.positive_btn).performClick()
}

/** On the check-in dialog, fills in the form (last name, reservation number), validates and waits for the answer. */
fun submitReservation(run: AppRun, dialog: Activity, lastName: String, reservation: String) {
    fun fields() = dialog.window.decorView.allViews().filter { it is EditText && it.isShown }.map { it as EditText }
    fun waitFor(done: () -> Boolean) = run.until(30) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); done() }
    waitFor { fields().size == 2 }
    fields().zip(listOf(lastName, reservation)).forEach { (field, value) -> field.setText(value) }
    dialog.findViewById<View>(R.id.positive_btn).performClick()
    waitFor { fields().isEmpty() && dialog.findViewById<View>(R.id.positive_btn).isShown }
}
