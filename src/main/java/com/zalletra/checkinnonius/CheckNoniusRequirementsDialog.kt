/*
 * Shows a dialog that waits for the repository's check-in requirements stream and closes itself
 * with RESULT_OK once that stream completes. Callers start it through obs, which puts the icon and
 * title into an intent extra and passes on only OK results. If the stream fails, the error text
 * replaces the dialog message and the error is swallowed, so the dialog stays open until the user
 * cancels.
 */
package com.zalletra.checkinnonius

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.Button
import androidx.fragment.app.FragmentActivity
import com.renleren.common.extensions.ParcelableExtra
import com.renleren.common.extensions.canLog
import com.renleren.common.extensions.setGone
import com.renleren.common.utils.CodeUtils
import com.renleren.common.utils.Log
import com.zalletra.app.AppObservables
import com.zalletra.app.t
import com.zalletra.common.toSimpleAlertStr
import com.zalletra.ui.ZalleTraDialogActivity
import com.petarmarijanovic.rxactivityresult.ActivityResult
import com.petarmarijanovic.rxactivityresult.RxActivityResult
import io.reactivex.Maybe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.exceptions.CompositeException
import io.reactivex.functions.Consumer
import io.reactivex.internal.functions.Functions
import io.reactivex.rxkotlin.plusAssign
import org.koin.android.ext.android.inject

class CheckNoniusRequirementsDialog : ZalleTraDialogActivity() {

    companion object {
        private val TAG = CheckNoniusRequirementsDialog::class.java.simpleName

        private var Intent.configExtra by ParcelableExtra<CheckNoniusRequirementsConfig?>()

        /**
         * The Maybe emits the ActivityResult only when the dialog finished with RESULT_OK, and
         * completes empty when it was cancelled.
         */
        fun obs(context: FragmentActivity, icon: Int? = null, iconUrl: String? = null, title: CharSequence): Maybe<ActivityResult> {
            return RxActivityResult(context).start(Intent(context, CheckNoniusRequirementsDialog::class.java).apply {
                configExtra = CheckNoniusRequirementsConfig(icon, iconUrl, title)
            }).filter { it.isOk }
        }
    }

    /**
     * Lazy so the intent is read once the activity exists; checkNotNull throws when the activity
     * was started without the extra.
     */
    private val config by lazy { checkNotNull(intent.configExtra) }

    private val checkinNoniusRepo: CheckinNoniusRepositoryInterface by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        var completable = checkinNoniusRepo.waitForRequirements
            .doOnComplete {
                setResult(Activity.RESULT_OK)
                finish()
            }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError { message = if (AppObservables.build.isDebug || AppObservables.isDemo) "${it.toSimpleAlertStr()}\n\n[${it}]" else it.toSimpleAlertStr() }
            .doOnError { Log.w(TAG, "checkinNoniusRepo.waitForRequirements Error -> Completing.", it) }
            .onErrorComplete()
        // Subscription lifecycle logging is only attached when logging is enabled
        if (canLog) completable = completable.doOnSubscribe { Log.v(TAG, "waitForRequirements [Subscribe]" + if (CodeUtils.isMainThread()) " [MainThread]" else "") }
        if (canLog) completable = completable.doOnDispose { Log.v(TAG, "waitForRequirements [Disposed]") }
        disposables += completable
            .subscribe(Functions.EMPTY_ACTION, Consumer<Throwable> { e ->
                if (e is CompositeException) {
                    Log.w(TAG, "waitForRequirements: error: ${e.message}")
                    e.exceptions.forEach {
                        Log.w(TAG, "  \\--> waitForRequirements: error ${it.message}", it)
                    }
                } else Log.w(TAG, "waitForRequirements: error: $e", e)
            })

        config.iconRes?.let { iconRes = it }
        config.iconUrl?.let { iconUrl = it }
        setTitle(config.title)

        val str = SpannableStringBuilder()
        // GP builds get a general hint, and other builds name the Wi-Fi network from the
        // repository config.
        if (AppObservables.build.isGP) {
            str.append(t("feature_works_at_accommodation"))
        } else {
            str.append(t("connect_to_accommodation_wifi"))
            str.append("\n\n")
            val start = str.length
            // Only the first requiresWiFi entry is shown, and the spans below cover just this
            // appended text, making it bold and 10% larger.
            str.append(checkinNoniusRepo.config.requiresWiFi?.first())
            str.setSpan(StyleSpan(Typeface.BOLD), start, str.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            str.setSpan(RelativeSizeSpan(1.1f), start, str.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        }
        message = SpannedString(str)

        // Tapping outside or pressing Cancel finishes without setting a result, so obs filters
        // that result out.
        setFinishOnTouchOutside(true)
        val cancelBtn = findViewById<Button>(com.zalletra.common.R.id.cancel_btn)
        cancelBtn.isEnabled = true
        cancelBtn.visibility = View.VISIBLE
        cancelBtn.setOnClickListener { finish() }

        // Hidden because success closes the dialog automatically.
        findViewById<Button>(com.zalletra.common.R.id.positive_btn).setGone(true)
    }
}
