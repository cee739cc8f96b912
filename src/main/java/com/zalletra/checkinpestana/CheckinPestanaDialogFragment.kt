/*
 * Shows the Pestana check-in flow inside one fragment layout, driven by the view model's uiState
 * stream. Each emitted state first resets the shared widgets, then fills the custom_content frame
 * with a form or list and wires the positive and cancel buttons to click handler objects that push
 * the next state or start a view-model call. Before any state arrives, the user picks between
 * account login and reservation-number login. That choice is skipped when configs already carry a
 * reservation. Coroutines run on the main dispatcher under a job that onDestroyView cancels and
 * onCreateView recreates, and RxJava subscriptions live in a CompositeDisposable cleared at the
 * same point.
 */
package com.zalletra.checkinpestana

import com.zalletra.checkinnonius.R
import com.zalletra.forms.FormField
import com.zalletra.forms.FormFieldType
import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renleren.common.CFApp
import com.renleren.common.extensions.debugLog
import com.renleren.common.extensions.keyboardIsHidden
import com.renleren.common.extensions.setGone
import com.renleren.common.extensions.subscribeErrors
import com.renleren.common.utils.Log
import com.renleren.common.utils.ViewUtils
import com.zalletra.app.AppObservables
import com.zalletra.app.t
import com.zalletra.checkinnonius.CheckinDialogConfig
import com.zalletra.checkinnonius.CheckinNoniusAnalytics
import com.zalletra.checkinnonius.CheckinNoniusDialogFragmentViewModel
import com.zalletra.checkinnonius.CheckinNoniusViewState
import com.zalletra.checkinnonius.ReservationForm
import com.zalletra.checkinpestana.pestana.Guest
import com.zalletra.checkinpestana.pestana.Reservation
import com.zalletra.checkinpestana.pestana_webview.PestanaWebCreateAccount
import com.zalletra.checkinpestana.editGuest as editGuestAction
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import java.util.concurrent.TimeUnit
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

/**
 * Builds a TEXT FormField, required by default, with the given label and initial value and the
 * name-field icon; the remaining positional arguments are fixed at null and false.
 */
fun membershipNumberOrEmail(required: Boolean = true, label: String = "member_ship_number_or_email", initialValue: String? = null) = FormField(FormFieldType.TEXT, label, required, null, initialValue, R.drawable.ic_field_name, false)

class CheckinPestanaDialogFragment : Fragment(), CoroutineScope {
    // Each read combines the main dispatcher with the current job, so after onCreateView replaces
    // the job, new launches attach to the fresh job rather than the cancelled one.
    override val coroutineContext: CoroutineContext get() = Dispatchers.Main + job

    // Cancelled in onDestroyView through coroutineContext; every launch on a cancelled job would
    // end at once, so onCreateView replaces it.
    private var job = Job()

    companion object {
        private val TAG = CheckinPestanaDialogFragment::class.java.simpleName
    }

    // Created once, on first access, through ViewModelCreator, which reads configs, so configs is
    // resolved before the view model exists.
    val viewModel: CheckinNoniusDialogFragmentViewModel by lazy { ViewModelCreator(this)() }

    // Holds the uiState and keyboard subscriptions made in onViewCreated; it is cleared rather
    // than disposed in onDestroyView, so it can take new subscriptions when the view is recreated.
    private val disposables = CompositeDisposable()
    // Resolved lazily from Koin; its stateObs is read synchronously in the Input state to learn
    // whether the user is already logged in.
    private val pestanaRepo by inject<CheckinPestanaRepositoryInterface>()

    // Records which of the two panes setShowingAuthenticationMethodChoices last showed.
    private var showingAuthenticationMethodChoices = true
    // Computed once, on first read, by CheckinPestanaIsPreCheckinLambda.
    val isPreCheckin: Boolean by lazy { CheckinPestanaIsPreCheckinLambda(this)() }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Restores a usable coroutine scope when the view is recreated after onDestroyView
        // cancelled the previous job.
        if (job.isCancelled) job = Job()
        return inflater.inflate(R.layout.checkin_popup_pestana_new, container, false)

    }

    // Evaluated once on first read and may be null; each use in this fragment goes through ?., so
    // a null config leaves the layout defaults in place.
    val configs: CheckinDialogConfig? by lazy { CheckinPestanaConfigsLambda(this)() }

    // Keeps exactly one of form_layout and authentication_methods_layout visible: true shows the
    // method choices, false shows the form. When the fragment has no view, only the flag changes.
    private fun setShowingAuthenticationMethodChoices(show: Boolean) {

        if (show){
            view?.findViewById<LinearLayout>(R.id.form_layout)?.setGone(true)
            view?.findViewById<LinearLayout>(R.id.authentication_methods_layout)?.visibility = View.VISIBLE }
        else {
            view?.findViewById<LinearLayout>(R.id.form_layout)?.visibility = View.VISIBLE
            view?.findViewById<LinearLayout>(R.id.authentication_methods_layout)?.setGone(true) }
        showingAuthenticationMethodChoices = show
    }

    // Wires the method-choice pane. Cancel logs a CANCEL_FORM event and finishes the activity.
    // Account login only reveals the form pane. Reservation login emits PestanaNewReservation,
    // whose handler in onViewCreated also hides the choice pane.
    private fun setupAuthenticationMethodLayout(view: View) {
        view.findViewById<Button>(R.id.cancel_btn_2).apply {
            this.text = t("Label_wdaa_cancel")
            isEnabled = true
            setOnClickListener { CheckinNoniusAnalytics.analytics.event("USER_VALIDATION", "CANCEL_FORM", null);activity?.finish()
            }
        }
        view.findViewById<Button>(R.id.ppg_login).apply {
            this.text = t("pgc_account")
            isEnabled = true
            setOnClickListener {
                setShowingAuthenticationMethodChoices(false)
            }
        }
        view.findViewById<Button>(R.id.reservation_login).apply {
            this.text = t("reservation_number")
            isEnabled = true
            setOnClickListener {
                viewModel.uiState.onNext(
                    CheckinNoniusViewState.PestanaNewReservation(
                        authWithReservation = true
                    ))
            }
        }
        view.findViewById<AppCompatTextView>(R.id.authentication_status).apply {
            this.text = t("authentication_method_select")
        }
        view.findViewById<AppCompatTextView>(R.id.or_label).apply {
            this.text = t("or").capitalize()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setupAuthenticationMethodLayout(view)
        // A reservation already present in configs skips the choice pane and hides the
        // create-account link and both buttons until a state shows them. Otherwise the choices
        // appear, unless the view model reports that PPG login is required, in which case the form
        // pane is shown directly.
        val showLogin = if (configs?.pestanaReservation != null) {
            ViewUtils.setVisibleText(view.findViewById<AppCompatTextView>(R.id.status_tv), t("checkin_label"))

            view.findViewById<Button>(R.id.cancel_btn).setGone(true)
            view.findViewById<Button>(R.id.positive_btn).setGone(true)
            view.findViewById<AppCompatTextView>(R.id.tv_create_account_pestana).setGone(true)
            false
        } else !viewModel.requiresPPGLogin()
        setShowingAuthenticationMethodChoices(showLogin)


        // SRC_ATOP keeps the background drawable's shape and replaces its colour with the theme
        // colour.
        view.findViewById<ImageView>(R.id.header_icon).background.setColorFilter(AppObservables.currentTheme.colorOverWhite, PorterDuff.Mode.SRC_ATOP)


        // A config icon replaces the layout's header image; without one, the layout image stays.
        configs?.icon?.let {
            view.findViewById<ImageView>(R.id.header_icon).setImageResource(it)
        }
        view.findViewById<TextView>(R.id.title_tv).apply {
            typeface = ResourcesCompat.getFont(context, com.zalletra.common.R.font.opensansbold)
        }
        // Only the label is set here; showCancel later changes visibility and listener but keeps
        // this text.
        view.findViewById<Button>(R.id.cancel_btn).apply { text = t("Label_wdaa_cancel") }
        view.findViewById<AppCompatTextView>(R.id.tv_create_account_pestana).text = t("create_pestana_account")
        view.findViewById<AppCompatTextView>(R.id.tv_create_account_pestana).setOnClickListener {
            startActivity(Intent(activity, PestanaWebCreateAccount::class.java))
        }
        // The summary labels get their translated text once here and stay hidden until a
        // PestanaPreCheckinSummary state reveals them.
        requireView().findViewById<AppCompatTextView>(R.id.summary_view_text).apply { text = t("summary_view") }
        requireView().findViewById<AppCompatTextView>(R.id.checkin_date_label).apply { text = t("Label_wdaa_form_checkin_date")  + ":"}
        requireView().findViewById<AppCompatTextView>(R.id.checkout_date_label).apply { text = t("Label_wdaa_form_checkout_date")  + ":"}
        requireView().findViewById<AppCompatTextView>(R.id.number_guests_label).apply { text = t("Label_wdaa_guests")  + ":"}

        requireView().findViewById<AppCompatTextView>(R.id.summary_view_text).setGone(true)
        requireView().findViewById<AppCompatTextView>(R.id.checkin_date_label).setGone(true)
        requireView().findViewById<AppCompatTextView>(R.id.checkout_date_label).setGone(true)
        requireView().findViewById<AppCompatTextView>(R.id.number_guests_label).setGone(true)

        Log.i(TAG, "Using $configs")

        // switchMapCompletable renders each state on the main thread and subscribes to the
        // Completable its branch returns. A new state disposes the previous Completable, so a
        // form's Completable stays live only while its state is current.
        disposables += viewModel.uiState
            .observeOn(AndroidSchedulers.mainThread())
            .switchMapCompletable { state ->

                Log.i(TAG, "STATE: $state")

                // This reset runs for every state: title and status text come from the state, and
                // the list, summary fields, custom content and create-account link are hidden or
                // cleared, so each branch only shows what it needs.
                ViewUtils.setVisibleText(view.findViewById<TextView>(R.id.title_tv), state.title)
                ViewUtils.setVisibleText(view.findViewById<AppCompatTextView>(R.id.status_tv), state.status)
                requireView().findViewById<RecyclerView>(R.id.reservationsRecyclerView).setGone(true)
                requireView().findViewById<LinearLayout>(R.id.reservation_summary_fields).setGone(true)
                view.findViewById<FrameLayout>(R.id.custom_content).removeAllViews()
                view.findViewById<AppCompatTextView>(R.id.tv_create_account_pestana).setGone(true)

                when (state) {
                    is CheckinNoniusViewState.Init -> {
                        // With both buttons hidden, nothing can be submitted until a later state
                        // arrives.
                        view.findViewById<Button>(R.id.positive_btn).setGone(true)
                        view.findViewById<Button>(R.id.cancel_btn).setGone(true)
                    }
                    is CheckinNoniusViewState.Input -> {
                        view.findViewById<AppCompatTextView>(R.id.tv_create_account_pestana).visibility = View.VISIBLE
                        ViewUtils.setVisibleText(view.findViewById<AppCompatTextView>(R.id.status_tv), t("ppg_sign_in"))
                        // blockingFirst waits on the main thread for the repository's first login
                        // state.
                        val loginPestanaState = pestanaRepo.stateObs.blockingFirst()
                        // An existing login skips the form: the choice pane is hidden, Validating
                        // is emitted to hide the buttons and keyboard, and reservations load in
                        // the fragment's coroutine scope.
                        if (loginPestanaState is LoginPestanaState.LoggedIn) {
                             setShowingAuthenticationMethodChoices(false)
                             viewModel.uiState.onNext(CheckinNoniusViewState.Validating(configs?.title))
                             launch { loadPestanaReservations(loginPestanaState) }
                        }  else {
                            view.findViewById<AppCompatTextView>(R.id.tv_create_account_pestana).visibility = View.VISIBLE
                            // When not logged in, the login form built from the state's
                            // pestanaLoginData goes into custom_content, and VALIDATE hands it to
                            // PestanaLoginClick.
                            val pestana = LoginFormPestana(requireActivity(), state.pestanaLoginData)

                            // Only the view half of the form's ui pair is used; unlike the
                            // guest-form states, this branch returns no form Completable.
                            val pestanaUi = pestana.ui.first
                            view.findViewById<FrameLayout>(R.id.custom_content)
                                .addView(pestanaUi)
                            view.findViewById<Button>(R.id.positive_btn).show(
                                t("VALIDATE"),
                                PestanaLoginClick(pestana, this@CheckinPestanaDialogFragment)
                            )

                            showCancel { activity?.finish() }
                        }
                    }
                    is CheckinNoniusViewState.PestanaReservationList -> {
                        requireView().findViewById<RecyclerView>(R.id.reservationsRecyclerView).apply {
                            layoutManager = LinearLayoutManager(CFApp.storedContext)
                        }

                        val reservationsAdapter = ReservationsPestanaAdapter(
                            state.pestanaReservations.asRows(), CFApp.storedContext,
                            this
                        )
                        requireView().findViewById<RecyclerView>(R.id.reservationsRecyclerView).adapter =
                            reservationsAdapter
                        requireView().findViewById<RecyclerView>(R.id.reservationsRecyclerView).visibility =
                            View.VISIBLE
                    }
                    is CheckinNoniusViewState.PestanaNewReservation -> {
                        // The reservation form's VALIDATE goes to ReservationSearchClick. The
                        // choice pane is hidden here because this state can arrive straight from
                        // the reservation_login button while the choices are still showing.
                        val reservationForm = ReservationForm(requireActivity(), state.existingData, false)
                        val reservationUi = reservationForm.ui.first
                        view.findViewById<FrameLayout>(R.id.custom_content)
                            .addView(reservationUi)
                        view.findViewById<Button>(R.id.positive_btn).show(
                            t("VALIDATE"),
                            ReservationSearchClick(reservationForm, this@CheckinPestanaDialogFragment)
                        )

                        showCancel { activity?.finish() }
                        setShowingAuthenticationMethodChoices(false)
                    }
                    is CheckinNoniusViewState.PestanaPreCheckinForm -> {
                        setShowingAuthenticationMethodChoices(false)
                        // The main guest must be present, or !! throws. The form's Completable is
                        // returned below, so it stays subscribed until the next state replaces it.
                        val checkinGuestForm = CheckinGuestForm(requireActivity(), state.reservationEditData.guest!!, true, null)
                        val (checkinFormUi, checkinFormCompletable) = checkinGuestForm.ui
                        requireView().findViewById<FrameLayout>(R.id.custom_content)
                            .addView(checkinFormUi)
                        view.findViewById<Button>(R.id.cancel_btn).apply {
                            visibility = View.VISIBLE
                        }
                       // Both buttons are made visible explicitly, since Validating or Submitting
                       // may have hidden them; show then sets the check-in label and the
                       // SubmitGuestFormClick handler.
                       view.findViewById<Button>(R.id.positive_btn).apply { visibility = View.VISIBLE }
                        requireView().findViewById<Button>(R.id.positive_btn).show(
                            t("checkin_label"),
                            SubmitGuestFormClick(checkinGuestForm, state, this@CheckinPestanaDialogFragment))
                        showCancel { activity?.finish() }
                        return@switchMapCompletable checkinFormCompletable
                    }
                    is CheckinNoniusViewState.PestanaPreCheckinSummary -> {
                        requireView().findViewById<AppCompatTextView>(R.id.summary_view_text).visibility = View.VISIBLE
                        requireView().findViewById<AppCompatTextView>(R.id.checkin_date_label).visibility = View.VISIBLE
                        requireView().findViewById<AppCompatTextView>(R.id.checkout_date_label).visibility = View.VISIBLE
                        requireView().findViewById<AppCompatTextView>(R.id.number_guests_label).visibility = View.VISIBLE
                        requireView().findViewById<AppCompatTextView>(R.id.checkin_date).apply {
                            text = state.reservationEditData.reservationData?.arrival?.toString()
                        }
                        requireView().findViewById<AppCompatTextView>(R.id.checkout_date).apply {
                            text = state.reservationEditData.reservationData?.departure?.toString()
                        }
                        requireView().findViewById<RecyclerView>(R.id.reservationsRecyclerView)
                            .apply {
                            layoutManager = LinearLayoutManager(CFApp.storedContext)
                        }
                        // The main guest comes first, then the accompanying guests from index 1;
                        // accompanyGuests must be non-null. Example: totalGuests 3 with one
                        // accompanying guest gives 2 entries and shows "2 / 3", so a Guest built
                        // with -1 and nulls is appended as an extra row. With 3 entries, nothing
                        // is appended. When totalGuests is null, that extra row is always
                        // appended.
                        val guestList = mutableListOf(state.reservationEditData.guest!!)
                        guestList.addAll(1, state.reservationEditData.accompanyGuests!!)
                        requireView().findViewById<AppCompatTextView>(R.id.number_guests).text =
                            guestList.size.toString() + " / " + state.reservationEditData.reservationData?.totalGuests
                        if (state.reservationEditData.reservationData?.totalGuests == null || guestList.size < state.reservationEditData.reservationData!!.totalGuests!!.toInt()){
                            guestList.add(Guest(-1,null,null,null,null,null,null, null, null))
                        }
                        val reservationsAdapter = CheckinGuestListAdapter(
                            guestList.toList(), CFApp.storedContext,
                            this@CheckinPestanaDialogFragment, state.reservationEditData)
                        requireView().findViewById<RecyclerView>(R.id.reservationsRecyclerView).adapter =
                            reservationsAdapter
                        requireView().findViewById<RecyclerView>(R.id.reservationsRecyclerView).visibility = View.VISIBLE
                        requireView().findViewById<LinearLayout>(R.id.reservation_summary_fields).visibility = View.VISIBLE
                        // MandatoryGuestsSubmitClick may refuse the submit when too few
                        // accompanying guests are filled in.
                        view.findViewById<Button>(R.id.positive_btn).show(
                            t("checkin_label"),
                            MandatoryGuestsSubmitClick(this@CheckinPestanaDialogFragment, state))
                        showCancel { activity?.finish() }
                    }
                    is CheckinNoniusViewState.PestanaPreCheckInGuest -> {

                        // Edits one guest from the summary list. guestIndex 0 makes the form's
                        // third argument true, as for the main-guest form above, and the
                        // reservation's comments are passed in.
                        val preCheckInForm = CheckinGuestForm(requireActivity(), state.guest, state.guestIndex == 0, state.reservationEditData.comments)
                        val (preCheckInFormUi, preCheckInFormCompletable) = preCheckInForm.ui
                        requireView().findViewById<FrameLayout>(R.id.custom_content)
                            .addView(preCheckInFormUi)
                        // Submit saves this guest through SaveGuestAndShowSummary; cancel hands
                        // the same state to ShowPestanaSummary instead of saving.
                        requireView().findViewById<Button>(R.id.positive_btn).show(
                            t("Label_wdaa_submit"),
                            SaveGuestAndShowSummary(preCheckInForm, state, this@CheckinPestanaDialogFragment))
                        view.findViewById<Button>(R.id.cancel_btn).show(
                            t("Label_wdaa_cancel"),
                            ShowPestanaSummary(this@CheckinPestanaDialogFragment, state))
                        return@switchMapCompletable preCheckInFormCompletable
                    }

                    is CheckinNoniusViewState.Validating -> {
                        // hide the soft keyboard, moving focus away from a focused text field
                        activity?.currentFocus?.let { focused ->
                            if (focused is EditText) {
                                (focused.parent as? ViewGroup)?.isFocusableInTouchMode = true
                                // Making the parent focusable in touch mode gives clearFocus a
                                // place for focus other than another EditText, so the field loses
                                // focus before the keyboard is hidden.
                                focused.clearFocus()
                                (focused.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                                    .hideSoftInputFromWindow(focused.windowToken, 0)
                            } else {
                                (focused.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                                    .hideSoftInputFromWindow(focused.windowToken, 0)
                            }
                        }
                        // The buttons stay hidden while validation runs; the next state shows
                        // whichever ones it needs.
                        view.findViewById<Button>(R.id.positive_btn).setGone(true)
                        view.findViewById<Button>(R.id.cancel_btn).setGone(true)
                    }
                    is CheckinNoniusViewState.Submitting -> {
                        // hide the soft keyboard, moving focus away from a focused text field
                        activity?.currentFocus?.let { focused ->
                            if (focused is EditText) {
                                (focused.parent as? ViewGroup)?.isFocusableInTouchMode = true
                                // Same keyboard handling as Validating, applied before a
                                // submission.
                                focused.clearFocus()
                                (focused.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                                    .hideSoftInputFromWindow(focused.windowToken, 0)
                            } else {
                                (focused.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                                    .hideSoftInputFromWindow(focused.windowToken, 0)
                            }
                        }
                        // Hiding both buttons keeps a submission from being sent again while one
                        // is in progress.
                        view.findViewById<Button>(R.id.positive_btn).setGone(true)
                        view.findViewById<Button>(R.id.cancel_btn).setGone(true)
                    }
                    is CheckinNoniusViewState.Success -> {
                        requireView().findViewById<RecyclerView>(R.id.reservationsRecyclerView).setGone(true)
                        // The button label falls back to "ok" when the state has none. Cancel is
                        // offered only when the state carries a pending intent; otherwise only the
                        // positive button remains.
                        CheckinNoniusAnalytics.analytics.event("USER_VALIDATION", "USER_VALIDATED", null)
                        view.findViewById<Button>(R.id.positive_btn).show(
                            state.button ?: t("ok"),
                            FinishWithPendingIntent(this@CheckinPestanaDialogFragment, state)
                        )
                        if (state.pendingIntent != null)
                            showCancel { activity?.finish() }
                        else view.findViewById<Button>(R.id.cancel_btn).setGone(true)
                    }
                    is CheckinNoniusViewState.PpgCheckInSuccess -> {
                        requireView().findViewById<RecyclerView>(R.id.reservationsRecyclerView).setGone(true)
                        // The title is overridden with ONLINE_CHECK_IN regardless of the state's
                        // title, and OK finishes through FinishActivity.
                        ViewUtils.setVisibleText(view.findViewById<TextView>(R.id.title_tv), t("ONLINE_CHECK_IN"))
                        view.findViewById<Button>(R.id.positive_btn).show(
                            t("ok"),
                            FinishActivity(this@CheckinPestanaDialogFragment)
                        )
                        view.findViewById<Button>(R.id.cancel_btn).setGone(true)
                    }
                    is CheckinNoniusViewState.Error -> {
                        // Errors are logged and counted as VALIDATION_FAILED; retry passes the
                        // failing state to RetryDismissError, and cancel finishes the activity.
                        Log.w(TAG, state.error)
                        requireView().findViewById<RecyclerView>(R.id.reservationsRecyclerView).setGone(true)
                        CheckinNoniusAnalytics.analytics.event("USER_VALIDATION", "VALIDATION_FAILED", null)
                        view.findViewById<Button>(R.id.positive_btn).show(
                            t("retry"),
                            RetryDismissError(this@CheckinPestanaDialogFragment, state))
                        showCancel { activity?.finish() }
                    }
                    // StaysList is a Nonius state; this dialog never receives it.
                    else -> {}
                }

                // Branches that return early hand back a form's Completable; every other state
                // completes at once, so switchMap holds nothing for it.
                Completable.complete()
            }.subscribeErrors(TAG, "uiState changes")

        // When the soft keyboard opens, this scrolls the buttons into view. The hidden flag is
        // debounced by 50 ms and filtered to false, which means the keyboard is shown. It then
        // scrolls to the top of the positive button's parent and posts
        // CheckinPestanaScrollRunnable 100 ms later. root must exist and the button's parent must
        // be a ViewGroup, or !! throws.
        disposables += view.findViewById<ScrollView>(R.id.root)!!
            .keyboardIsHidden().debugLog(TAG, "keyboardIsHidden")
            .debounce(50, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .filter { it == false }
            .doOnNext { view.findViewById<ScrollView>(R.id.root).smoothScrollTo(
                0, (view.findViewById<Button>(R.id.positive_btn)
                    .parent as? ViewGroup)!!.top
            )
                view.findViewById<ScrollView>(R.id.root).postDelayed(CheckinPestanaScrollRunnable(view), 100)
            }
            .subscribeErrors(TAG, "ScrollOnKeyboard")
    }

    // Runs the view model's reservation selection in the fragment scope, so it is cancelled along
    // with the view.
    fun select(reservation: Reservation) {
        launch { ReservationSelection(this@CheckinPestanaDialogFragment, reservation)() }
    }

    // The top-level editGuest is imported as editGuestAction because, inside this class, the plain
    // name resolves to this member and would call itself.
    fun editGuest(guest: Guest, guestIndex: Int, reservationEditData: PesCheckinFieldsData) {
        launch { editGuestAction(guest, guestIndex, reservationEditData) }
    }


    // Clearing the disposables and then cancelling the job stops pending streams and coroutines
    // with the view; onCreateView installs a new job if the view returns.
    override fun onDestroyView() {
        super.onDestroyView()
        disposables.clear()
        coroutineContext.cancel()
    }

    // Enables and shows the button, sets its label and replaces any earlier listener, so a handler
    // from a previous state never fires.
    private fun Button.show(
        title: String,
        onClick: (View) -> Unit
    ) {
        isEnabled = true
        visibility = View.VISIBLE
        text = title
        setOnClickListener { onClick(it) }
    }

    // Works like show, but for cancel_btn, and keeps the label set in onViewCreated.
    private fun showCancel(
        onClick: () -> Unit
    ) {
        requireView().findViewById<Button>(R.id.cancel_btn).apply {
            isEnabled = true
            visibility = View.VISIBLE
            setOnClickListener { onClick() }
        }
    }

    // Rebuilds each reservation as a new Reservation by copying its fields one by one; an empty
    // list yields an empty list.
    private fun List<Reservation>.asRows(): List<Reservation> {
        return if(isNotEmpty()) map {
            Reservation(
                confirmationNumber = it.confirmationNumber,
                internalId = it.internalId,
                stage = it.stage,
                arrival = it.arrival,
                departure = it.departure,
                onlineCheckinStart = it.onlineCheckinStart,
                onlineCheckinEnd = it.onlineCheckinEnd,
                hotelcode = it.hotelcode,
                rateCode = it.rateCode,
                roomTypeCode = it.roomTypeCode,
                rateDetails = it.rateDetails,
                roomTypeName = it.roomTypeName,
                roomNumber = it.roomNumber,
                guest = it.guest,
                accompanyGuests =  it.accompanyGuests,
                totalGuests =  it.totalGuests,
            )
        } else listOf()
    }
}
