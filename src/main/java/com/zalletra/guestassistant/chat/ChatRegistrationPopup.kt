/*
 * Shows a registration form in a dialog and exposes it as a Completable that finishes when the
 * dialog is dismissed or the user becomes registered. Views are looked up lazily from one inflated
 * layout, and the form from RegistrationForm is placed into that layout's custom content the first
 * time the dialog is built. Subscribing to obs shows the dialog and wires the submit,
 * registered-user, cancel and form-error streams into one CompositeDisposable, which is cleared on
 * disposal. The private helpers at the end log subscription, disposal and errors for those
 * streams.
 */
package com.zalletra.guestassistant.chat

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.location.Location
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView

import com.renleren.common.extensions.canLog
import com.renleren.common.extensions.isGone
import com.renleren.common.utils.CFLocation
import com.renleren.common.utils.CodeUtils
import com.renleren.common.utils.Log
import com.zalletra.app.AppObservables
import com.zalletra.app.UserStatus
import com.zalletra.app.t
import com.zalletra.guestassistant.GuestAssistantAnalytics
import com.zalletra.guestassistant.R
import com.zalletra.guestassistant.user.UserRepositoryInterface
import com.zalletra.guestassistant.user.createUser
import com.jakewharton.rxbinding3.view.clicks

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.exceptions.CompositeException
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import io.reactivex.internal.functions.Functions
import io.reactivex.rxkotlin.plusAssign

import java.util.concurrent.TimeUnit

import org.koin.standalone.KoinComponent
import org.koin.standalone.inject

/**
 * The context must be an Activity, because obs casts it when subscribed.
 */
class ChatRegistrationPopup(val context: Context) : KoinComponent {

    companion object {
        private val TAG = ChatRegistrationPopup::class.java.simpleName
    }

    /**
     * Each lookup inflates layout on first access and throws if the id is absent.
     */
    private val statusTv     : AppCompatTextView by lazy { layout.findViewById<AppCompatTextView>(R.id.status_tv)!! }
    private val progressView : ProgressBar       by lazy { layout.findViewById<ProgressBar>(R.id.progress_view)!!.also { Log.i(TAG, it.toString()) } }
    private val submitBtn    : Button            by lazy { layout.findViewById<Button>(R.id.positive_btn)!!.apply { text = t("Label_wdaa_submit") } }
    private val cancelBtn    : Button            by lazy { layout.findViewById<Button>(R.id.cancel_btn)!!.apply { text = t("Label_wdaa_cancel") } }

    /**
     * Swaps the progress bar and the two buttons, so the buttons stay hidden while a registration
     * request is running.
     */
    private var isLoading: Boolean = false
        set(value) {
            field = value
            progressView.isGone = !value
            submitBtn.isGone = value
            cancelBtn.isGone = value
        }

    /**
     * Inflated without a parent so the dialog's setView can attach it.
     */
    val layout: View by lazy { LayoutInflater.from(context)!!.inflate(R.layout.chat_register_popup, null)!! }

    val form   : RegistrationForm by lazy { RegistrationForm(context) }
    private val formLayout: LinearLayout get() = form.formLayout
    private val formObs: Completable get() = form.formObservable

    /**
     * Being lazy, the form is added only once; adding the same child view a second time would fail
     * because it would already have a parent.
     */
    private val popupLayoutWithForm: View by lazy {
        statusTv.text = t("CHAT_REGISTRATION_FORM")
        layout.also { it.findViewById<FrameLayout>(R.id.custom_content).addView(formLayout) }
    }

    private val userRepo : UserRepositoryInterface by inject()

    /**
     * Shows a popup to the user.
     * The completable:
     * - never errors
     * - can be disposed for (explicit) Cancel!
     * - onCompletes after done
     */
    val obs: Completable = Completable.create { emitter ->

        val activity = context as Activity
        // Runs on every subscription, so each subscribe records an open event and a screen view.
        GuestAssistantAnalytics.analytics.event("GUEST_ASSISTANT", "CHAT_REGISTRATION_OPEN", null)
        GuestAssistantAnalytics.analytics.screen(activity, "GUEST_ASSISTANT_" + "CHAT_REGISTRATION_OPEN")

        // Any dismissal, whether by back, the cancel button or disposal, reaches the dismiss
        // listener and completes the emitter.
        val dialog = AlertDialog.Builder(context)
                .setView(popupLayoutWithForm)
                .setOnCancelListener { GuestAssistantAnalytics.analytics.event("GUEST_ASSISTANT", "CHAT_REGISTRATION_CANCEL", null) }
                .setOnDismissListener { emitter.onComplete() }
                .show()
                .apply {
                    window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    // AlertDialog can set these flags when it finds no text input at creation;
                    // clearing them and requesting a visible, resizing soft input lets the
                    // keyboard appear for the form fields.
                    window!!.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
                    window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
                }

        // Submit chain: withLatestFrom drops clicks until location has emitted, hence the
        // immediate placeholder; throttleFirst runs before validation, so clicks at 0s, 0.4s and
        // 1.2s let through only 0s and 1.2s.
        val disposables = CompositeDisposable()

        // Starts with an empty location so a submit is never blocked waiting for a fix
        val location = Observable.mergeArray(
                Observable.just(CFLocation(0.0, 0.0)),
                AppObservables.system.location.toObservable())

        // SUBMIT ACTION
        disposables += submitBtn.clicks().withLatestFrom(location, BiFunction { _: Unit, latestLocation: Location -> latestLocation })
                .throttleFirst(1, TimeUnit.SECONDS)
                .filter { form.formUI.validateForm().isEmpty() }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    // Reached only when validateForm returned no errors.
                    GuestAssistantAnalytics.analytics.event("GUEST_ASSISTANT", "CHAT_REGISTRATION_SUBMIT", null)
                    // Hiding the buttons here keeps further submits from starting while this
                    // request is pending.
                    isLoading = true
                }
                .flatMapCompletable { location ->
                    val formResult = form.result()
                    // Uses the latest location, which is CFLocation(0.0, 0.0) if no fix arrived
                    // before the click; onErrorComplete swallows the failure after the toast, so
                    // the click stream survives and isLoading is reset on both success and error.
                    userRepo.register(createUser(formResult.name, formResult.email, formResult.phone, location = location))
                            .doOnError { _ -> Toast.makeText(context, t("Label_wdaa_error_occurred_try_later"), Toast.LENGTH_SHORT).show() }
                            .onErrorComplete()
                            .doOnComplete { isLoading = false }
                }
                .logS(TAG, "submitBtn.clicks()")
                .subscribe(Functions.EMPTY_ACTION, logError(TAG, "submitBtn.clicks()"))

        // USER REGISTERED ACTION
        disposables += userRepo.userObservable
                .filter { it.status == UserStatus.Registered }
                .firstOrError()
                .doOnSuccess { emitter.onComplete() }
                .logS(TAG, "userRepo.userObservable")
                .subscribe(Functions.emptyConsumer(), logError(TAG, "userRepo.userObservable"))

        // CANCEL ACTION
        disposables += cancelBtn.clicks().firstOrError()
                .doOnSuccess {
                    // firstOrError reacts only to the first cancel click; dismissing then
                    // completes obs through the dismiss listener.
                    GuestAssistantAnalytics.analytics.event("GUEST_ASSISTANT", "CHAT_REGISTRATION_CANCEL", null)
                    dialog.dismiss()
                }
                .logS(TAG, "cancel")
                .subscribe(Functions.emptyConsumer(), logError(TAG, "cancel"))

        // LOG FORM ERRORS
        disposables += formObs.logS(TAG, "FormObs").subscribe(Functions.EMPTY_ACTION, logError(TAG, "FormObs"))

        // Called when Rx is disposed
        emitter.setCancellable {
            // Stops every stream before dismissing the dialog.
            disposables.clear()
            dialog.dismiss()
        }
    }

}

/** Logs subscription and disposal when logging is enabled. */
private fun Completable.logS(tag: String, msg: String): Completable {
    // Without canLog the source is returned unchanged, adding no operators.
    var completable = this
    if (canLog) completable = completable.doOnSubscribe { logSubscribe(tag, msg) }
    if (canLog) completable = completable.doOnDispose { logDisposed(tag, msg) }
    return completable
}

/** Logs subscription and disposal when logging is enabled. */
private fun <T> Single<T>.logS(tag: String, msg: String): Single<T> {
    // Same as the Completable variant, for Single sources.
    var single = this
    if (canLog) single = single.doOnSubscribe { logSubscribe(tag, msg) }
    if (canLog) single = single.doOnDispose { logDisposed(tag, msg) }
    return single
}

private fun logSubscribe(tag: String, msg: String) {
    // Marks subscriptions that happen on the main thread.
    Log.v(tag, msg + " [Subscribe]" + (if (CodeUtils.isMainThread()) " [MainThread]" else ""))
}

private fun logDisposed(tag: String, msg: String) {
    Log.v(tag, "$msg [Disposed]")
}

/** Logs the error, and each inner error of a [CompositeException]. */
private fun logError(tag: String, msg: String): Consumer<Throwable> = Consumer { e ->
    if (e is CompositeException) {
        // A composite gets its own line, then one line per inner error with that error's stack
        // trace.
        Log.w(tag, "$msg: error: ${e.message}")
        for (inner in e.exceptions) {
            Log.w(tag, "  \\--> $msg: error ${inner.message}", inner)
        }
    } else {
        // Any other error is logged once with its stack trace.
        Log.w(tag, "$msg: error: $e", e)
    }
}
