/*
 * Shows the user's hotel stays as a list fed by the stored reservations. It lets the user add a
 * reservation by code and last name, either from a form row shown when the list is empty or from a
 * dialog opened by the nav bar's plus button. On creation it pulls reservations from the check-in
 * service for the logged-in or checked-in guest into the store, then reveals the list. Each store
 * emission is split into current, upcoming and previous stays, and the adapter binds each row
 * through the bind methods here. Lookups run as coroutines or Rx chains, and their UI updates go
 * through runOnUiThread or the main-thread scheduler.
 */
package com.zalletra.stays

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Priority
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.renleren.common.extensions.CFDuration
import com.renleren.common.extensions.canLog
import com.renleren.common.extensions.logCompleted
import com.renleren.common.extensions.logError
import com.renleren.common.extensions.mapNotNull
import com.renleren.common.extensions.setGone
import com.renleren.common.extensions.subscribeErrors
import com.renleren.common.extensions.vLogSubscribe
import com.renleren.common.utils.CodeUtils
import com.renleren.common.utils.ImageUtils
import com.renleren.common.utils.Log
import com.renleren.common.utils.ObservableSimpleAdapter
import com.zalletra.asButtonOverWhite
import com.zalletra.app.AppObservables
import com.zalletra.app.EntityConfig
import com.zalletra.app.GlideApp
import com.zalletra.app.NavBar
import com.zalletra.app.t
import com.zalletra.checkinnonius.CheckinDialogConfig
import com.zalletra.checkinnonius.CheckinNoniusRepositoryInterface
import com.zalletra.checkinnonius.CheckinNoniusState
import com.zalletra.checkinnonius.ReservationForm
import com.zalletra.checkinpestana.Bd.Reservation
import com.zalletra.checkinpestana.Bd.ReservationsRepository
import com.zalletra.checkinpestana.CheckinPestanaDialogActivity
import com.zalletra.checkinpestana.CheckinPestanaIntegration
import com.zalletra.checkinpestana.CheckinPestanaRepositoryInterface
import com.zalletra.checkinpestana.LoginPestanaState
import com.zalletra.checkinpestana.parseDate
import com.zalletra.common.PreCachingLinearLayoutManager
import com.zalletra.forms.TextField
import com.zalletra.setElevation
import com.jakewharton.rxbinding3.widget.textChanges
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.internal.functions.Functions
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.plusAssign
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx2.await
import org.koin.android.ext.android.inject
import org.threeten.bp.OffsetDateTime
import org.threeten.bp.ZoneId
import org.threeten.bp.format.DateTimeFormatter
import kotlin.coroutines.CoroutineContext
import kotlin.math.roundToInt

/**
 * Implements CoroutineScope so that launch inside the activity runs on the main dispatcher under
 * job, which onDestroy cancels.
 */
class StaysActivity : AppCompatActivity(), CoroutineScope {

    /**
     * Both are set only by getDialogReservationForm, so they exist once dialogAddReservation has
     * been built. resetLoading and activateLoading read dialogAddReservation before touching them,
     * and that read builds it.
     */
    private lateinit var ll_buttons_dialog: LinearLayout
    private lateinit var ll_loading: LinearLayout
    /**
     * Set in initUI. It covers the screen while getReservationAndOpenPreCheckinForm waits for its
     * lookup.
     */
    private lateinit var loadingCoverLayer: FrameLayout
    private lateinit var navbar: NavBar

    private lateinit var rvMainList: RecyclerView

    /**
     * Injected lazily by Koin on first use. noniusRepo is read only by the in-list form,
     * checkinRepository serves lookups and login state, and reservationsRepository holds the
     * stored reservations the list shows.
     */
    private val noniusRepo: CheckinNoniusRepositoryInterface by inject()
    private val reservationsRepository: ReservationsRepository by inject()
    private val checkinRepository: CheckinPestanaRepositoryInterface by inject()

    /**
     * Parent of every coroutine started with launch on this activity; coroutines started on
     * GlobalScope are not its children.
     */
    val job = Job()
    /**
     * Holds the form-row subscriptions made in bindReservationForm until onDestroy clears them.
     */
    val disposables = CompositeDisposable()

    /**
     * The context of this scope.
     * Context is encapsulated by the scope and used for implementation of coroutine builders that are extensions on the scope.
     * Accessing this property in general code is not recommended for any purposes except accessing the [Job] instance for advanced usages.
     *
     * By convention, should contain an instance of a [job][Job] to enforce structured concurrency.
     */
    override val coroutineContext: CoroutineContext
        get() = this.job + Dispatchers.Main

    // Waits briefly for the loaded entity config; empty when it can't be read
    internal val currentEntityPestanaId = CFDuration(1, 13).let { duration ->
        EntityConfig.status.mapNotNull { it as? EntityConfig.Status.Loaded }
                .firstOrError()
                .timeout(duration.getLongValue(), duration.asTimeUnit)
                .doOnError { Log.e(EntityConfig.TAG, it) }
                .toMaybe()
                .onErrorComplete()
                .blockingGet()
                ?.settings?.additionalConfigs?.get("PESID") as String?
    } ?: ""

    /**
     * Fixed rows shown in place of reservations when the store is empty; they are built on the
     * first empty emission.
     */
    private val sectionReservationForm by lazy { getSectionReservationForm() }

    private val sectionHeader by lazy { getSectionHeader() }

    /**
     * Turns each store emission into the rows the adapter shows, and switches the nav bar's add
     * button as a side effect.
     */
    private val reservationsObservable by lazy {
        reservationsRepository.observable.map { reservations ->
            val date = OffsetDateTime.now()


            // Each reservation is grouped by its dates against now: 3 when check-out is past, 2
            // when check-in is still ahead, and 1 when now falls strictly between them. A
            // reservation fitting none of these throws, which ends the stream with an error. For
            // example, stays that ended yesterday, run from today through tomorrow, and start next
            // week get 3, 1 and 2.
            val filteredListOfLists: List<StaysRowVM> = reservations.groupBy {
                when {
                    it.check_out_date.isBefore(date) -> 3
                    it.check_in_date.isAfter(date) -> 2
                    it.check_in_date.isBefore(date) && it.check_out_date.isAfter(date) -> 1
                    else -> throw IllegalStateException("This shouldn't happen!")
                }
            }.mapValues {
                // ReservationRowMapper maps each reservation with its index, given the group key
                // and the whole group.
                it.value.asSequence().mapIndexed(ReservationRowMapper(it.key, it.value, this@StaysActivity))
                        .toList()
            }.run { this[1].orEmpty() + this[2].orEmpty() + this[3].orEmpty() }
            // The groups are joined as current, then upcoming, then previous, and a missing group
            // adds nothing. The example above therefore lists the running stay first and the ended
            // one last.
            filteredListOfLists
        }.map {
            // Reports the count of reservation rows before the empty check, so an empty store
            // reports 0.
            StaysAnalytics.analytics.event("YOUR_STAYS", "RESERVATION_COUNT", it.size.toString())
            // With no reservations the list shows the header row (id 1) and the add-reservation
            // form row (id 2), and the nav bar's add button is hidden. With any reservation, the
            // button shows and only reservation rows appear.
            if (it.isEmpty()) {
                showTopBarRightBtn(false)
                sectionHeader + sectionReservationForm
            } else {
                showTopBarRightBtn(true)
                it
            }
        }
    }

    /**
     * Built when initUI assigns it to the list; the adapter subscribes to reservationsObservable.
     */
    private val staysAdapter by lazy { ReservationsListAdapter(this, reservationsObservable) }

    /**
     * Built on first access; building it also assigns ll_buttons_dialog and ll_loading.
     */
    private val dialogAddReservation: Dialog by lazy { getDialogReservationForm(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // launch on Dispatchers.Main posts the coroutine rather than running it at once.
        // checkReservations therefore starts only after onCreate returns, once initUI has set the
        // content view that updateUI looks up.
        launch {
            checkReservations()
        }

        initUI()

        // The refresh runs as a separate coroutine alongside the import in checkReservations.
        launch { reservationsRepository.refreshReservations(checkinRepository) }
    }

    override fun onResume() {
        super.onResume()
        // Logs the screen view on every resume, not only on creation.
        StaysAnalytics.analytics.screen(this, "STAYS_LIST")
    }

    /**
     * Imports reservations from the check-in service into the store, choosing the source by login
     * state, then reveals the list on every path. The list updates through the store's observable
     * as reservations are put.
     */
    private suspend fun checkReservations() {
        // Takes the current login state once, blocking until stateObs emits.
        val state = checkinRepository.stateObs.blockingFirst()
        if (state is LoginPestanaState.LoggedIn) {
            // CheckinPestana
            try {
                // On the LoggedIn path, asks for the member's reservations at this entity using
                // the entity id and the membership number (empty when absent). It stores each
                // reservation whose confirmation number isn't stored yet.
                checkinRepository.getPestanaReservations(currentEntityPestanaId, state.profile.membershipnumber.orEmpty()).await().forEach {
                    if (!reservationsRepository.checkIfReservationAlreadyExists(it.confirmationNumber.orEmpty())) {
                        addUserReservationsFromServer(it)
                    }
                }
            } catch (error: Exception) {
                // A failed call adds nothing: the list below shows the stored reservations.
            }
            updateUI()
        } else {
            // CheckinNonius
            val checkedIn = checkinRepository.checkinStateObs.blockingFirst() as? CheckinNoniusState.CheckedIn

            // Otherwise, a checked-in guest's reservation is looked up by its code and name and
            // stored, but only when that code isn't stored already.
            if (checkedIn != null &&
                !reservationsRepository.checkIfReservationAlreadyExists(checkedIn.checkinData.reservation)) {
                try {
                    val reservation = checkinRepository.searchReservation(checkedIn.checkinData.reservation, checkedIn.checkinData.reservationName).await()
                    addUserReservationsFromServer(reservation)
                } catch (error: Exception) {
                    // A failed lookup still reveals the list with whatever is already stored.
                    updateUI()
                    return
                }
            }
            updateUI()
        }
    }

    /**
     * Hides the spinner and shows the list; this file hides views with setGone(true).
     */
    private fun updateUI() {
        findViewById<ProgressBar>(R.id.progressBarLoading).setGone(true)
        findViewById<RecyclerView>(R.id.rv_main).visibility = View.VISIBLE
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling job stops any running launch on this scope, including checkReservations.
        // Coroutines started on GlobalScope by addReservation keep running.
        job.cancel()
        // clear disposes the form subscriptions but leaves the container usable.
        disposables.clear()
    }

    private fun initUI() {
        setContentView(R.layout.stays_main)
        navbar = findViewById(R.id.navbar_stays)
        initNavbar(navbar)

        // The scroll bar is 2dp converted with the screen density, so a density of 3 gives 6 px.
        rvMainList = findViewById<RecyclerView>(R.id.rv_main).also {
            it.layoutManager = PreCachingLinearLayoutManager(this)
            it.scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
            it.scrollBarSize = (2 * ImageUtils.density).roundToInt()
        }
        // This first access of staysAdapter builds it and starts the list subscription.
        rvMainList.adapter = this.staysAdapter

        loadingCoverLayer = findViewById<FrameLayout>(R.id.loadingCoverLayer)
    }

    /**
     * Shared by the in-list form, which passes EditTexts, and the dialog, which passes TextFields.
     * Whichever inputs are passed are disabled while the code is checked and re-enabled when the
     * attempt ends.
     */
    private fun addReservation(reservationCode: String,
                               reservationName: String,
                               reservation: AppCompatEditText? = null,
                               name: AppCompatEditText? = null,
                               reservationPopup: TextField? = null,
                               namePopup: TextField? = null) {
        reservation?.isEnabled = false
        reservationPopup?.isEnabled = false
        name?.isEnabled = false
        namePopup?.isEnabled = false
        activateLoading()
        // A code already in the store is rejected locally, without a network call: loading is
        // undone, the inputs are re-enabled and a toast is shown.
        if (reservationsRepository.checkIfReservationAlreadyExists(reservationCode)) {
            resetLoading()
            reservation?.isEnabled = true
            reservationPopup?.isEnabled = true
            name?.isEnabled = true
            namePopup?.isEnabled = true
            CodeUtils.toast(t("Reservation_already_exists"))
        } else {
            // GlobalScope has no dispatcher, so the lookup runs on Dispatchers.Default and is not
            // cancelled by onDestroy. tryToAddNewReservation therefore routes its view updates
            // through runOnUiThread.
            GlobalScope.launch {
                tryToAddNewReservation(reservationCode, reservationName, reservation, name, reservationPopup, namePopup)
            }
        }
    }

    /**
     * Builds the add-reservation dialog once and inserts the form's view into the dialog layout.
     * Its buttons drive validation and addReservation.
     */
    private fun getDialogReservationForm(context: Context): Dialog {
        val dialog = Dialog(context)
        dialog.setContentView(R.layout.stays_dialog_add_reservation)
        dialog.window!!.setBackgroundDrawable(null)
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        val form = ReservationForm(context, authenticateWithRoom = false)

        // form.ui pairs the fields' view with an observable that is subscribed while the dialog
        // shows.
        val (edittextsLayout, formObs) = form.ui
        dialog.findViewById<LinearLayout>(R.id.edittexts_layout).addView(edittextsLayout)

        val btnAddNewReservation = dialog.findViewById<Button>(R.id.positive_btn_dialog)
        val btnCancel = dialog.findViewById<Button>(R.id.cancel_btn_dialog)
        val txtStatus = dialog.findViewById<AppCompatTextView>(R.id.status_tv_dialog)
        ll_buttons_dialog = dialog.findViewById<LinearLayout>(R.id.ll_buttons_dialog)
        ll_loading = dialog.findViewById<LinearLayout>(R.id.ll_loading)

        btnAddNewReservation.text = t("Add")
        btnAddNewReservation.setOnClickListener {
            // A click does nothing while validateForm reports any error.
            val formError = form.formUI.validateForm()
            if (formError.isEmpty()) {
                val result = form.result()
                // The fields are picked by position inside the form view: the second view of the
                // first child row is the name field, and the second view of the second row is the
                // reservation field. A change to ReservationForm's layout order breaks these
                // casts.
                addReservation(result.reservation, result.lastName,
                        reservationPopup = ((form.ui.first.getChildAt(1) as LinearLayout).getChildAt(1) as TextField),
                        namePopup = ((form.ui.first.getChildAt(0) as LinearLayout).getChildAt(1) as TextField))
            }
        }

        // Cancel only dismisses; dismissDialogAddReservationIfNeeded also hides the keyboard.
        btnCancel.findViewById<Button>(R.id.cancel_btn_dialog).text = t("Cancel")
        btnCancel.findViewById<Button>(R.id.cancel_btn_dialog).setOnClickListener {
            dismissDialogAddReservationIfNeeded()
        }

        txtStatus.text = t("YOUR_STAYS_EXPLANATION")

        // The form observable is subscribed while the dialog shows, each time it is shown again.
        var disposable: Disposable? = null

        // The form observable is subscribed on each show and disposed on each dismiss, so
        // reopening the dialog doesn't stack subscriptions.
        dialog.setOnShowListener {
            disposable = formObs.subscribeErrors(TAG, "getDialogReservationForm->Form")
        }

        dialog.setOnDismissListener {
            disposable?.dispose()
        }

        return dialog
    }

    /**
     * The right button is configured and then hidden with noRightButton; showTopBarRightBtn
     * reveals it once the store has a reservation.
     */
    private fun initNavbar(navbar: NavBar) {
        navbar.setTitle(t("YOUR_STAYS"))
        navbar.setElevation(true)
        val img =
            ContextCompat.getDrawable(this, R.drawable.ic_plus_topbar)!!
        navbar.setRightButton(img) {
            showReservationForm()
        }
        navbar.noRightButton()
        navbar.setBackButton()
    }

    private fun showReservationForm() {
        // Resets the loading views before showing, so a spinner from an earlier attempt isn't left
        // visible.
        this@StaysActivity.resetLoading()
        dialogAddReservation.show()
    }

    /**
     * Called from inside reservationsObservable's map, so the work is posted with runOnUiThread
     * whatever thread the emission arrives on. It also hides the keyboard for whichever view has
     * focus.
     */
    private fun showTopBarRightBtn(show: Boolean) {
        runOnUiThread {
            currentFocus?.run {
                when (this) {
                    is EditText -> {
                        (parent as? ViewGroup)?.isFocusableInTouchMode = true
                        this.clearFocus()
                        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                                .hideSoftInputFromWindow(this.windowToken, 0)
                    }
                    else -> (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                            .hideSoftInputFromWindow(windowToken, 0)
                }
            }
            if (show) {
                navbar.showRightButton()
            } else {
                navbar.noRightButton()
                navbar.setSpaceOnRight()
            }
        }
    }

    /**
     * Rows are diffed by StaysRowVM.itemId. Each row type binds through its own method.
     */
    inner class ReservationsListAdapter(context: Context, observable: Observable<List<StaysRowVM>>) : ObservableSimpleAdapter<StaysRowVM>(context, observable, { it.itemId }) {
        init {
            // Row types are bound through ReservationsModels, which is given this activity.
            this.models(ReservationsModels(this@StaysActivity))
        }
    }

    /**
     * Views are recycled, so the stay image and the state label are hidden first. They are shown
     * again only for rows flagged to show a state header.
     */
    internal fun bindReservation(data: StaysRowVM.ReservationRow, itemView: View) {

        itemView.findViewById<AppCompatImageView>(R.id.iv_current_stays_img).setGone(true)
        itemView.findViewById<AppCompatTextView>(R.id.tv_reservations_state).setGone(true)

        if (data.showHeaderName) {
            itemView.findViewById<AppCompatTextView>(R.id.tv_hotel_name).visibility = View.VISIBLE
            itemView.findViewById<AppCompatTextView>(R.id.tv_hotel_name).text = data.entityName
        }

        if (data.showHeaderState) {
            itemView.findViewById<AppCompatTextView>(R.id.tv_reservations_state).visibility = View.VISIBLE
            // Section 2 labels upcoming stays and 3 labels previous stays. Section 1 labels
            // current stays and also loads the entity image, which blocks briefly inside
            // getEntityImage.
            when (data.reservationsState) {
                2 -> {
                    itemView.findViewById<AppCompatTextView>(R.id.tv_reservations_state).text = t("Upcoming_stays")
                }
                1 -> {
                    itemView.findViewById<AppCompatTextView>(R.id.tv_reservations_state).text = t("Current_stays")
                    itemView.findViewById<AppCompatImageView>(R.id.iv_current_stays_img).visibility = View.VISIBLE
                    setImageCurrentStay(getEntityImage(), itemView.findViewById<AppCompatImageView>(R.id.iv_current_stays_img))
                }
                3 -> {
                    itemView.findViewById<AppCompatTextView>(R.id.tv_reservations_state).text = t("Previous_stays")
                }
            }
        }

        itemView.findViewById<AppCompatTextView>(R.id.tv_check_in).text = t("Check_in")
        itemView.findViewById<AppCompatTextView>(R.id.tv_date_check_in).text = data.check_in_date.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"))

        itemView.findViewById<AppCompatTextView>(R.id.tv_check_out).text = t("Check_out")
        itemView.findViewById<AppCompatTextView>(R.id.tv_date_check_out).text = data.check_out_date.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"))

        itemView.findViewById<AppCompatTextView>(R.id.tv_reservation_code).text = data.reservationCode

        // Online check-in is offered only when the reservation is at this entity, its check-in
        // limit is still ahead and a last name is stored; otherwise the end button reads Details.
        // For example, a null onlineCheckinLimit gives null rather than true, so Details shows.
        if (data.hotelCode == currentEntityPestanaId && data.onlineCheckinLimit?.isAfter(OffsetDateTime.now()) == true && data.lastName != null) {

            itemView.findViewById<ImageView>(R.id.end_button_iv).setImageResource(R.drawable.icon_online_check_in)
            itemView.findViewById<AppCompatTextView>(R.id.end_button_tv).text = t("ONLINE_CHECK_IN")
            itemView.findViewById<LinearLayout>(R.id.end_button).setOnClickListener {
                StaysAnalytics.analytics.event("YOUR_STAYS", "CLICKED_CHECKIN", null)
                // The click passes the stay's code, last name and this entity's id, so the
                // reservation is looked up again before the check-in dialog opens.
                getReservationAndOpenPreCheckinForm(data.reservationCode,data.lastName,currentEntityPestanaId)
            }
        } else {
            itemView.findViewById<ImageView>(R.id.end_button_iv).setImageResource(R.drawable.icon_feedback)
            itemView.findViewById<AppCompatTextView>(R.id.end_button_tv).text = t("Details")
        }
        // Tapping anywhere on the row opens the details screen for its code.
        itemView.findViewById<LinearLayout>(R.id.reservation_row).setOnClickListener {
            btnReservationClick(data)
        }
    }

    /**
     * Covers the screen and looks the reservation up. On success it opens the check-in dialog
     * activity with a config carrying the found reservation; on failure it shows a toast. The
     * cover is removed after either outcome.
     */
    private fun getReservationAndOpenPreCheckinForm(confirmationNumber: String, lastName: String, hotelCode: String) {
        loadingCoverLayer.visibility = View.VISIBLE

        // observeOn moves the callbacks to the main thread, where startActivity, the toast and the
        // view changes run.
        checkinRepository.searchReservation(confirmationNumber, lastName, hotelCode)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess { reservation ->

                    val config = CheckinDialogConfig(
                            "PestanaOnlineCheckin",
                            null,
                            icon = com.zalletra.checkinnonius.R.drawable.icon_online_check_in,
                            title = t("ONLINE_CHECK_IN"),
                            initialMessage = t("welcome_title"),
                            successContinueButton = t("label_wdaa_continue"),
                            mandatoryAdditionalGuests = CheckinPestanaIntegration.mandatoryAccompanyGuests,
                            pestanaReservation = reservation
                    )

                    // The config travels as the "config" extra, so CheckinDialogConfig has to be a
                    // type that Intent extras accept.
                    this@StaysActivity.startActivity(
                            Intent(this@StaysActivity,
                                    CheckinPestanaDialogActivity::class.java)
                                    .putExtra("config", config)
                    )
                }
                .doOnError {
                    Toast.makeText(this@StaysActivity, t("Label_wdaa_error_occurred_try_later"), Toast.LENGTH_SHORT).show()
                }
                .doAfterTerminate {
                    loadingCoverLayer.setGone(true)
                }
                .subscribeErrors(TAG, "getReservationAndOpenPreCheckinForm")
    }

    /**
     * Binds the in-list form shown when the store is empty. The button is enabled only while both
     * fields have text, and pressing it calls addReservation with both EditTexts, so they are
     * disabled during the attempt.
     */
    internal fun bindReservationForm(data: StaysRowVM.ReservationFormRow, itemView: View) {
        val btnAddReservation = itemView.findViewById<Button>(R.id.btn_add_reservation)
        val etReservation = itemView.findViewById<AppCompatEditText>(R.id.et_reservation)
        val etSurname = itemView.findViewById<AppCompatEditText>(R.id.et_last_name)

        etReservation.hint = data.reservationHint
        etSurname.hint = data.nameHint

        // textChanges emits each field's current text on subscribe, so the button state is set
        // right away. For example, a filled code with an empty surname gives false and a disabled
        // button.
        var formFilledObservable = Observables.combineLatest(
                etReservation.textChanges().map { textCharSequence -> textCharSequence.isNotEmpty() },
                etSurname.textChanges().map { textCharSequence -> textCharSequence.isNotEmpty() }
        ) { reservationFilled, surnameFilled -> reservationFilled && surnameFilled }
                .doOnNext {
                    btnAddReservation.isEnabled = it
                }
        // The subscribe log hook is attached only when canLog is set.
        if (canLog) {
            formFilledObservable = formFilledObservable.doOnSubscribe { vLogSubscribe(TAG, "add_reservation") }
        }
        // The subscription stays in disposables until onDestroy clears it.
        disposables += formFilledObservable.subscribe(Functions.emptyConsumer(),
                logError(TAG, "add_reservation"),
                logCompleted(TAG, "add_reservation"))

        btnAddReservation.text = data.btnName
        AppObservables.currentTheme.asButtonOverWhite(btnAddReservation)
        btnAddReservation.setOnClickListener {
            addReservation(itemView.findViewById<AppCompatEditText>(R.id.et_reservation).text.toString(),
                    itemView.findViewById<AppCompatEditText>(R.id.et_last_name).text.toString(),
                    reservation = etReservation,
                    name = etSurname)
        }

        // When checkinRepository is not active, the fields are filled from a Nonius check-in. Each
        // CheckedIn state writes its reservation and name, which also enables the button through
        // the text streams; NoCheckin leaves the fields as they are.
        if (!checkinRepository.active) {
            // Loading Checkin into the form
            disposables += noniusRepo.state.switchMapCompletable {
                when (it) {
                    is CheckinNoniusState.NoCheckin -> Completable.complete()
                    is CheckinNoniusState.CheckedIn -> {
                        etSurname.setText(it.checkinData.reservationName)
                        etReservation.setText(it.checkinData.reservation)
                        Completable.complete()
                    }
                }
            }.subscribe()
        }
    }

    /**
     * Binds the header row: the image comes from the entity url or the placeholder, then the title
     * and explanation are set.
     */
    internal fun bindHeader(data: StaysRowVM.HeaderRow, itemView: View) {

        // dontTransform clears default transformations, so only the center crop and rounding set
        // next apply. The corner radius is 10dp in pixels, e.g. 20 px at density 2. Images are
        // cached on disk in every form and requested at top priority.
        GlideApp.with(this)
                .load(data.urlImage ?: R.drawable.placeholder)
                .diskCacheStrategy(
                        DiskCacheStrategy.ALL)
                .priority(Priority.IMMEDIATE)
                .dontTransform()
                .transform(MultiTransformation<Bitmap>(CenterCrop(),
                        RoundedCorners((10 * ImageUtils.density).roundToInt())))
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(itemView.findViewById<AppCompatImageView>(R.id.iv_img_stays))

        itemView.findViewById<AppCompatTextView>(R.id.tv_title_stays).text = data.title
        itemView.findViewById<AppCompatTextView>(R.id.tv_explanation_stays).text = data.explanation
    }

    /**
     * Uses the same Glide settings as bindHeader, applied to the current-stay image; a null url
     * falls back to the placeholder.
     */
    private fun setImageCurrentStay(imageUrl: String?, imageCurrentStay: ImageView) {
        GlideApp.with(this)
                .load(imageUrl ?: R.drawable.placeholder)
                .diskCacheStrategy(
                        DiskCacheStrategy.ALL)
                .priority(Priority.IMMEDIATE)
                .dontTransform()
                .transform(MultiTransformation<Bitmap>(CenterCrop(),
                        RoundedCorners((10 * ImageUtils.density).roundToInt())))
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(imageCurrentStay)
    }

    private fun btnReservationClick(reservation: StaysRowVM.ReservationRow) {
        // The details screen receives only the reservation code, under "RESERVATION_CODE".
        startActivity(Intent(this@StaysActivity, StaysDetails::class.java)
                .putExtra("RESERVATION_CODE", reservation.reservationCode)
        )
    }

    /**
     * Dismisses only a dialog that is showing, which also fires the dismiss listener that disposes
     * the form subscription. It then clears focus and hides the keyboard as showTopBarRightBtn
     * does. The work is posted with runOnUiThread because tryToAddNewReservation calls this from a
     * background thread.
     */
    private fun dismissDialogAddReservationIfNeeded() {
        runOnUiThread {
            if (dialogAddReservation.isShowing) {
                dialogAddReservation.dismiss()
                currentFocus?.let {
                    when (it) {
                        is EditText -> {
                            (it.parent as? ViewGroup)?.isFocusableInTouchMode = true
                            it.clearFocus()
                            (it.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                                    .hideSoftInputFromWindow(it.windowToken, 0)
                        }
                        else -> (it.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                                .hideSoftInputFromWindow(it.windowToken, 0)
                    }
                }
            }
        }
    }

    /**
     * Converts a service reservation into a stored Reservation and puts it in the store; any
     * failure skips that reservation without notice.
     */
    private fun addUserReservationsFromServer(reservation: com.zalletra.checkinpestana.pestana.Reservation) {
        try {
            // A hotel code missing from the entity-name cache, or a null cache, throws here, and
            // the reservation is not stored.
            val entityName = StaysIntegration.pesId2EntityNameCache?.get(reservation.hotelcode)
                    ?: throw IllegalArgumentException("Hotel '${reservation.hotelcode}' not yet supported")
            // Arrival and departure are required, and a null one throws and skips the reservation.
            // Check-in window times are given the system default zone. The full name joins the
            // first and last names and trims the ends.
            val reservationVM = Reservation(
                    null,
                    entityName,
                    reservation.hotelcode,
                    reservation.arrival!!.parseDate(),
                    reservation.departure!!.parseDate(),
                    reservation.onlineCheckinStart?.atZone(ZoneId.systemDefault())?.toOffsetDateTime(),
                    reservation.onlineCheckinEnd?.atZone(ZoneId.systemDefault())?.toOffsetDateTime(),
                    reservation.confirmationNumber.orEmpty(),
                    reservation.guest?.lastname,
                    """${reservation.guest?.firstname} ${reservation.guest?.lastname}""".trim(),
                    reservation.roomTypeName,
                    reservation.roomNumber,
                    reservation.stage,
                    reservation.rateDetails
                    )

            reservationsRepository.put(reservationVM)
        } catch (error: Throwable) {
            // Reservations that can't be stored are skipped
        }
    }

    /**
     * Runs on a GlobalScope background thread. It looks the reservation up by code and last name
     * and, if found, hands it to the repository cache, then clears loading, closes the dialog and
     * logs success.
     */
    private suspend fun tryToAddNewReservation(
            reservationNumber: String,
            lastName: String,
            reservation: AppCompatEditText? = null,
            name: AppCompatEditText? = null,
            reservationPopup: TextField? = null,
            namePopup: TextField? = null) {

        try {
            val foundReservation = checkinRepository.searchReservation(
                    reservationNumber,
                    lastName
            ).await()

            checkinRepository.addReservationToCache(foundReservation)

            resetLoading()
            dismissDialogAddReservationIfNeeded()
            StaysAnalytics.analytics.event("YOUR_STAYS", "RESERVATION_ADDED", null)
        } catch (error: Throwable) {
            // Any failure is logged, loading is cleared, an invalid-data toast is shown and a
            // failure event is sent.
            Log.e(TAG, error)
            resetLoading()
            CodeUtils.toast(t("Invalid_data_please_try_again"))
            StaysAnalytics.analytics.event("YOUR_STAYS", "FAILED_TO_ADD_RESERVATION", null)
        } finally {
            // The inputs are re-enabled on the UI thread after success or failure, since this
            // method runs on a background thread.
            runOnUiThread {
                reservation?.isEnabled = true
                reservationPopup?.isEnabled = true
                name?.isEnabled = true
                namePopup?.isEnabled = true
            }
        }
    }

    /**
     * Undoes activateLoading for whichever form is in use: the dialog's when it is showing,
     * otherwise the in-list form's. The list views are looked up with safe calls because the form
     * row is present only when the store is empty.
     */
    private fun resetLoading() {
        runOnUiThread {
            if (dialogAddReservation.isShowing) {
                ll_buttons_dialog.visibility = View.VISIBLE
                ll_loading.setGone(true)
            } else {
                findViewById<LinearLayout>(R.id.ll_loading_form)?.setGone(true)
                findViewById<Button>(R.id.btn_add_reservation)?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Shows the loading view in place of the buttons, in the dialog or the in-list form. It is
     * called from click handlers on the UI thread, so it updates views directly, and it checks
     * each list lookup for null so nothing happens when the form row isn't on screen.
     */
    private fun activateLoading() {
        if (dialogAddReservation.isShowing) {
            ll_buttons_dialog.setGone(true)
            ll_loading.visibility = View.VISIBLE
        } else {
            if (findViewById<LinearLayout>(R.id.ll_loading_form) != null) {
                findViewById<Button>(R.id.btn_add_reservation).setGone(true)
            }
            if (findViewById<Button>(R.id.btn_add_reservation) != null) {
                findViewById<LinearLayout>(R.id.ll_loading_form).visibility = View.VISIBLE
            }
        }
    }

    companion object {
        private val TAG = StaysActivity::class.java.simpleName

        // Use Entity image
        private fun getEntityImage(): String? {
            // Waits for the loaded entity config as currentEntityPestanaId does, blocking the
            // caller up to the timeout, and returns the entity's image url. A timeout, an error or
            // a missing field gives null, and Glide then uses the placeholder.
            var entityImageUrl: String?
            try {
                val duration = CFDuration(1, 13)
                entityImageUrl =
                        EntityConfig.status.mapNotNull { it as? EntityConfig.Status.Loaded }
                                .firstOrError()
                                .timeout(duration.getLongValue(), duration.asTimeUnit)
                                .doOnError { Log.e(EntityConfig.TAG, it) }
                                .toMaybe()
                                .onErrorComplete()
                                .blockingGet()
                                ?.entity?.imageUrlEntity
            } catch (error: Exception) {
                entityImageUrl = null
            }
            return entityImageUrl
        }


        /**
         * The form row's id 2 and the header's id 1 are fixed, so the adapter's diff treats them
         * as the same items across emissions.
         */
        internal fun getSectionReservationForm() = listOf(
                StaysRowVM.ReservationFormRow(2L,
                        t("reservation_nr"),
                        t("Label_wdaa_last_name"),
                        t("Add_reservation")))

        /**
         * getEntityImage blocks here as well, when the header row is built.
         */
        internal fun getSectionHeader() = listOf(
                StaysRowVM.HeaderRow(1L,
                        t("YOUR_STAYS_TITLE"),
                        getEntityImage(),
                        t("YOUR_STAYS_EXPLANATION")))
    }
}
