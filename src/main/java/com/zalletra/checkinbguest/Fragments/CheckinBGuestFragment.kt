/*
 * Shows an online check-in form that collects a reservation number and last name, looks the
 * reservation up and, on success, hands over to the check-in web view activity. onViewCreated
 * first blocks until the app config reports a Loaded status or the timeout passes, and reads the
 * tenant from it. It then builds the form from the view model's UI state, saves the entered fields
 * to the file store and calls ApiCheckinBGuest with the tenant, the fields and a per-fragment
 * salt. While the request runs the form is hidden, and a failure shows an error screen with retry.
 * Every Rx subscription goes into one CompositeDisposable, which is cleared in onDestroyView.
 */
package com.zalletra.checkinbguest.Fragments

import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment

import com.renleren.common.extensions.CFDuration
import com.renleren.common.extensions.canLog
import com.renleren.common.extensions.gone
import com.renleren.common.extensions.keyboardIsHidden
import com.renleren.common.extensions.mapNotNull
import com.renleren.common.utils.CodeUtils
import com.renleren.common.utils.Log
import com.renleren.common.utils.ViewUtils
import com.google.gson.Gson
import com.zalletra.app.AppObservables
import com.zalletra.app.EntityConfig
import com.zalletra.app.t
import com.zalletra.checkinbguest.CheckinBGuestWebView
import com.zalletra.checkinbguest.R
import com.zalletra.checkinbguest.Apis.ApiCheckinBGuest
import com.zalletra.checkinnonius.CheckinFieldsData
import com.zalletra.checkinnonius.CheckinNoniusDialogFragmentViewModel
import com.zalletra.checkinnonius.CheckinNoniusRepositoryInterface
import com.zalletra.checkinnonius.CheckinNoniusViewState
import com.zalletra.serializeutils.FileStore

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.exceptions.CompositeException
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.internal.functions.Functions
import io.reactivex.rxkotlin.plusAssign

import java.security.SecureRandom
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

import kotlin.coroutines.CoroutineContext
import kotlin.random.asKotlinRandom

import kotlinx.android.synthetic.main.checkin_bguest_popup.*
import kotlinx.android.synthetic.main.checkin_bguest_popup.view.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel

import org.koin.android.ext.android.inject

class CheckinBGuestFragment : Fragment(), CoroutineScope {
    companion object {
        private val TAG = CheckinBGuestFragment::class.java.simpleName
        /**
         * Each read builds a new list of 62 characters: 26 lower-case, 26 upper-case and 10
         * digits.
         */
        val acceptedChars: List<Char>
            get() = ('a'..'z') + ('A'..'Z') + ('0'..'9')
    }

    /**
     * Holds the UI-state, request and keyboard subscriptions so that onDestroyView can stop them
     * together.
     */
    private val disposables: CompositeDisposable = CompositeDisposable()
    override val coroutineContext: CoroutineContext = Dispatchers.Main

    private val repo by inject<CheckinNoniusRepositoryInterface>()
    /**
     * Read from the injected repo when the fragment is constructed; each valid submit overwrites
     * its contents.
     */
    private val store: FileStore<CheckinFieldsData> = repo.checkinFieldsStore

    /**
     * Set only when the config status loads before the timeout; the submit handler shows the error
     * screen while it is still uninitialized.
     */
    lateinit var tenantBguest: String
    /**
     * Generated once per fragment instance on first use, so the API call and the web view intent
     * receive the same value.
     */
    internal val saltBGuest by lazy { generateSalt() }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.checkin_bguest_popup, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val duration = CFDuration(1, 13)
        val statusTag = EntityConfig.TAG
        // blockingGet waits on the calling thread for the first Loaded status; toMaybe plus
        // onErrorComplete turn a timeout or any other error into an empty result, so the let block
        // is skipped and tenantBguest stays unset.
        EntityConfig
                .status
                .mapNotNull { it as? EntityConfig.Status.Loaded }
                .firstOrError()
                .timeout(duration.getLongValue(), duration.asTimeUnit)
                .onErrorResumeNext(Function<Throwable, SingleSource<EntityConfig.Status.Loaded>> { t ->
                    // Names the waiting source in the timeout message
                    val error = if (t is TimeoutException) {
                        TimeoutException(t.message!!.replaceFirst("The source", "$statusTag.blockingGet"))
                    } else {
                        t
                    }
                    Single.error<EntityConfig.Status.Loaded>(error)
                })
                .toMaybe()
                .onErrorComplete()
                .blockingGet()
                ?.let {
                    // A missing tenant setting becomes an empty string, which still counts as
                    // initialized for the check at submit time.
                    tenantBguest = it.settings.appConfig.noniusTenant ?: ""
                }

        // SRC_ATOP keeps the icon's shape but paints it in the theme's over-white colour.
        requireView().header_icon.background.setColorFilter(AppObservables.currentTheme.colorOverWhite, PorterDuff.Mode.SRC_ATOP)

        title_tv.typeface = ResourcesCompat.getFont(title_tv.context, com.zalletra.common.R.font.opensansbold)
        ViewUtils.setVisibleText(title_tv, t("ONLINE_CHECK_IN"))
        ViewUtils.setVisibleText(status_tv, t("following_info"))

        // Shared across state emissions, so a later emission without data keeps the values from
        // the last Input state.
        var existingData: CheckinFieldsData = CheckinFieldsData()

        // switchMapCompletable returns an already completed Completable, so each emission only
        // rebuilds the UI; an error in the stream finishes the hosting activity.
        var uiState = CheckinNoniusDialogFragmentViewModel().uiState
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError { activity?.finish() }
                .switchMapCompletable {

                    if (it is CheckinNoniusViewState.Input) {
                        // Only Input states with non-null existingData replace the prefill values.
                        it.existingData?.let { existingData = it }
                    }

                    // ---------- VIEW
                    val form = ReservationForm(activity!!, existingData)


                    val (formView) = form.ui

                    // Each emission adds the new form's view to custom_content.
                    requireView().custom_content.addView(formView)

                    retry_btn.text = t("retry")
                    // The listeners are reassigned on every emission, so the buttons act on the
                    // most recently built form.
                    retry_btn.setOnClickListener { retry() }

                    cancel_btn.text = t("Label_wdaa_cancel")
                    cancel_btn.setOnClickListener { activity?.finish() }

                    positive_btn.text = t("search")
                    positive_btn.setOnClickListener {
                        // validateForm returns the problems found; only an empty result submits,
                        // otherwise the click does nothing here.
                        if (form.formUI.validateForm().isEmpty()) {
                            activity?.currentFocus?.let {
                                if (it is EditText) {
                                    (it.parent as? ViewGroup)?.isFocusableInTouchMode = true
                                    it.clearFocus()
                                    (it.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(it.windowToken, 0)
                                } else
                                    (it.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(it.windowToken, 0)
                            }
                            // Hides the form and buttons before the request starts; error() or
                            // retry() later bring them back.
                            validateReservation()

                            val result = form.result()
                            val reservationNumber = result.reservation
                            val lastName = result.lastName
                            // Written synchronously before the tenant check, so the entered fields
                            // are saved even when the lookup cannot start.
                            store.writeSync(CheckinFieldsData(reservationNumber, lastName))
                            if (!::tenantBguest.isInitialized) {
                                error()
                                return@setOnClickListener
                            }

                            var reservationInfo = ApiCheckinBGuest()
                                    .getReservationInfo(tenantBguest, reservationNumber, lastName, saltBGuest)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .doOnSuccess {
                                        // The current activity is finished first; the web view
                                        // receives the tenant, fields, salt and the response
                                        // serialized by Gson as RESERVATION_OBJECT.
                                        activity?.finish()
                                        val gson = Gson()
                                        activity?.startActivity(Intent(activity, CheckinBGuestWebView::class.java).putExtra("TENANT_ID", tenantBguest).putExtra("RESERVATION_NUMBER", reservationNumber).putExtra("LAST_NAME", lastName).putExtra("SALT", saltBGuest).putExtra("RESERVATION_OBJECT", gson.toJson(it)))
                                    }
                                    .doOnError {
                                        // Shows the error screen with retry; the subscriber's
                                        // error callback below also logs the same failure.
                                        error()
                                    }
                            // Logging hooks are attached only when canLog is true, so they add no
                            // work otherwise.
                            if (canLog) reservationInfo = reservationInfo.doOnSubscribe { logSubscribed(TAG, "Getting Reservation Info") }
                            if (canLog) reservationInfo = reservationInfo.doOnDispose { logDisposed(TAG, "Getting Reservation Info") }
                            // Adding the subscription to disposables means leaving the view
                            // disposes a request that is still pending.
                            reservationInfo
                                    .subscribe(Functions.emptyConsumer(), Consumer<Throwable> { logError(TAG, "Getting Reservation Info", it) })
                                    .also { disposables += it }

                        }
                    }

                    Completable.complete()
                }
        if (canLog) uiState = uiState.doOnSubscribe { logSubscribed(TAG, "Ui State") }
        if (canLog) uiState = uiState.doOnDispose { logDisposed(TAG, "Ui State") }
        uiState
                .subscribe(Functions.EMPTY_ACTION, Consumer<Throwable> { logError(TAG, "Ui State", it) })
                .also { disposables += it }


        // Scroll on Keyboard
        var keyboardHidden = root!!.keyboardIsHidden()
        if (canLog) {
            keyboardHidden = keyboardHidden
                    .doOnEach { notification ->
                        when {
                            notification.isOnNext -> Log.d(TAG, "keyboardIsHidden [Next: ${notification.value}]")
                            notification.isOnError -> Log.d(TAG, "keyboardIsHidden [Error: ${notification.error}]")
                            notification.isOnComplete -> Log.v(TAG, "keyboardIsHidden [Completed]")
                            else -> TODO()
                        }
                    }
                    .doOnDispose { logDisposed(TAG, "keyboardIsHidden") }
                    .doOnSubscribe { logSubscribed(TAG, "keyboardIsHidden") }
        }
        // Debouncing by 50 ms collapses quick toggles; only false values (keyboard shown) scroll
        // so the submit button row stays visible.
        var scrollOnKeyboard = keyboardHidden
                .debounce(50, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .filter { !it }
                .doOnNext {
                    requireView().root.smoothScrollTo(0, (positive_btn.parent as? ViewGroup)?.top!!)
                    // The same scroll runs again after 100 ms, using the row's position at that
                    // time.
                    requireView().root.postDelayed({
                        requireView().root.smoothScrollTo(0, (positive_btn.parent as? ViewGroup)?.top!!)
                    }, 100)
                }
        if (canLog) scrollOnKeyboard = scrollOnKeyboard.doOnSubscribe { logSubscribed(TAG, "ScrollOnKeyboard") }
        scrollOnKeyboard
                .subscribe(Functions.emptyConsumer(), Consumer<Throwable> { logError(TAG, "ScrollOnKeyboard", it) }, Action { Log.d(TAG, "ScrollOnKeyboard: completed") })
                .also { disposables += it }
    }

    private fun logSubscribed(tag: String, msg: String) {
        // Adds " [MainThread]" when called on the main thread, e.g. "Ui State [Subscribe]
        // [MainThread]".
        Log.v(tag, msg + " [Subscribe]" + (if (CodeUtils.isMainThread()) " [MainThread]" else ""))
    }

    private fun logDisposed(tag: String, msg: String) {
        Log.v(tag, "$msg [Disposed]")
    }

    private fun logError(tag: String, msg: String, e: Throwable) {
        // A CompositeException logs one summary line, then each inner exception on its own
        // indented line with its stack trace.
        if (e is CompositeException) {
            Log.w(tag, "$msg: error: ${e.message}")
            for (inner in e.exceptions) {
                Log.w(tag, "  \\--> $msg: error ${inner.message}", inner)
            }
        } else {
            Log.w(tag, "$msg: error: $e", e)
        }
    }


    private fun generateSalt(): String {
        val random = SecureRandom().asKotlinRandom()
        // 20 characters drawn uniformly from the 62 accepted ones by a SecureRandom-backed Kotlin
        // Random, giving 62^20 possible salts.
        return (1..20).map { acceptedChars.random(random) }.joinToString("")
    }

    /**
     * In case of error, change to error UI and Show retry button which will undo this
     */
    private fun validateReservation() {
        // Retry is hidden as well, so until the request ends the screen shows only the status
        // text.
        ViewUtils.setVisibleText(status_tv, t("validating_checkin") + "…")
        cancel_btn.gone()
        positive_btn.gone()
        retry_btn.gone()
        custom_content.gone()
    }

    private fun retry() {
        // Restores the input screen; the form view and its typed values are still in
        // custom_content, so the user can edit and submit again.
        ViewUtils.setVisibleText(title_tv, t("ONLINE_CHECK_IN"))
        ViewUtils.setVisibleText(status_tv, t("following_info"))
        retry_btn.gone()
        cancel_btn.visibility = View.VISIBLE
        positive_btn.visibility = View.VISIBLE
        custom_content.visibility = View.VISIBLE
    }

    private fun error() {
        // Both branches build the same status text, so the demo flag does not change the message.
        ViewUtils.setVisibleText(title_tv, t("error_label"))
        ViewUtils.setVisibleText(status_tv, if (AppObservables.isDemo) {
            (t("failed_checkin") + "!" + "\n\n" + t("contact_reception"))
        } else {
            (t("failed_checkin") + "!" + "\n\n" + t("contact_reception"))
        })
        cancel_btn.visibility = View.VISIBLE
        // Cancel and retry stay reachable; custom_content remains hidden from validateReservation
        // until retry() shows it.
        retry_btn.visibility = View.VISIBLE
        positive_btn.gone()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear() disposes every stored subscription but keeps the container usable, so a
        // recreated view can add new ones.
        disposables.clear()
        coroutineContext.cancel()
    }

}
