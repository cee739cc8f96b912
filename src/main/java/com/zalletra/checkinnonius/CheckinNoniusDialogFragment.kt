/*
 * Shows a check-in popup whose content follows the view model's uiState stream, one screen per
 * state. Each state clears the custom content area, sets the title and status, and shows or hides
 * the two buttons and the stays list. Button clicks launch coroutines on the fragment's own scope
 * that call back into the view model, and those calls produce the next state. A second
 * subscription scrolls the buttons into view when the keyboard opens. Both subscriptions are held
 * in disposables, which onDestroyView clears together with the coroutine children.
 */
package com.zalletra.checkinnonius

import android.content.Context
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renleren.common.CFApp
import com.renleren.common.extensions.CFDuration
import com.renleren.common.extensions.canLog
import com.renleren.common.extensions.keyboardIsHidden
import com.renleren.common.extensions.setGone
import com.renleren.common.utils.CodeUtils
import com.renleren.common.utils.Log
import com.renleren.common.utils.setVisibleText
import com.zalletra.app.AppObservables
import com.zalletra.app.t
import com.zalletra.checkinnonius.CheckinNoniusAnalytics.analytics
import com.zalletra.checkinnonius.CheckinNoniusViewState.*
import com.zalletra.hub.HubAuthenticationResponse
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.exceptions.CompositeException
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.internal.functions.Functions
import io.reactivex.rxkotlin.plusAssign
import kotlinx.android.synthetic.main.checkin_popup.view.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import kotlin.coroutines.CoroutineContext

internal class CheckinNoniusDialogFragment : Fragment(), CoroutineScope {

	/**
	 * SupervisorJob keeps one failed click coroutine from cancelling the others. Only the children
	 * are cancelled in onDestroyView, so the scope stays usable when the view is created again.
	 */
	override val coroutineContext: CoroutineContext = Dispatchers.Main + SupervisorJob()

	private val disposables = CompositeDisposable()

	/**
	 * Lazy, so configs is first read from the arguments when the view model is first used, not at
	 * construction.
	 */
	val viewModel: CheckinNoniusDialogFragmentViewModel by lazy {
		CheckinNoniusDialogFragmentViewModel(configs)
	}

	/**
	 * Null when there are no arguments or no "config" entry; most uses go through safe calls.
	 */
	internal val configs: CheckinDialogConfig? by lazy {
		arguments?.getParcelable<CheckinDialogConfig>("config")
	}

	private val noniusRepo: CheckinNoniusRepositoryInterface by inject()

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?, savedInstanceState: Bundle?
	): View? =
		inflater.inflate(R.layout.checkin_popup, container, false)

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		Log.i(TAG, "onViewCreated. Configs: $configs")

		// The icon background is tinted with the current theme colour before an optional
		// configured icon replaces the image.
		view.findViewById<ImageView>(R.id.header_icon).background.setColorFilter(AppObservables.currentTheme.colorOverWhite, PorterDuff.Mode.SRC_ATOP)
		configs?.icon?.let {
			view.findViewById<ImageView>(R.id.header_icon).setImageResource(it)
		}
		view.findViewById<TextView>(R.id.title_tv).typeface = ResourcesCompat.getFont(view.title_tv.context, com.zalletra.common.R.font.opensansbold)
		view.findViewById<Button>(R.id.cancel_btn).text = t("Label_wdaa_cancel")

		Log.i(TAG, "Using $configs")

		// switchMapCompletable disposes the previous state's Completable when a new state arrives,
		// so the Input form's completable lives only while Input is the current state.
		viewModel.uiState
			.observeOn(AndroidSchedulers.mainThread())
			.switchMapCompletable { uiState ->

				Log.i(TAG, "STATE: $uiState")

				view.title_tv.setVisibleText(uiState.title)
				view.status_tv.setVisibleText(uiState.status)
				// Every state starts from an empty content area; of all the states shown, only
				// Input adds a view here.
				view.custom_content.removeAllViews()

				when (uiState) {
					is Init -> {
						view.positive_btn.setGone(true)
						view.cancel_btn.setGone(true)
						Completable.complete()
					}

					is Input -> {

						val duration = CFDuration(1, 13)
						// blockingFirst blocks the main thread until the repository emits or the
						// timeout fires. A timeout is rethrown with its message naming this call,
						// and any error leaves the switchMap lambda and ends the uiState
						// subscription through logError. Only a CheckedIn state yields prefilled
						// fields; any other state gives null.
						val existingData =
							// verificamos o estado existente e retornamos.
							// caso tenha sido verificado anteriormente...
							noniusRepo.state.timeout(duration.getLongValue(), duration.asTimeUnit)
								.onErrorResumeNext(Function<Throwable, Observable<CheckinNoniusState>> { error ->
									Observable.error(
										if (error is TimeoutException)
											TimeoutException(error.message!!.replaceFirst("The source", "$TAG.Input -> noniusRepo.state"))
										else error
									)
								})
								.blockingFirst().let { it as? CheckinNoniusState.CheckedIn }?.checkinData
								?.let {
									CheckinFieldsData(
										it.reservation,
										it.reservationName,
										it.room
									)
								}

						requireView().findViewById<RecyclerView>(R.id.staysRecyclerView).setGone(true)

						// Data carried by the state takes precedence, and the repository's
						// checked-in data is only the fallback.
						val formWithPrefilledData = ReservationForm(
							requireActivity(),
							uiState.existingData ?: existingData,
							noniusRepo.config.authenticateWithRoom
						)

						val (formView, formCompletable) = formWithPrefilledData.ui
						requireView().custom_content.addView(formView)
						requireView().positive_btn.show(t("VALIDATE")) {
							// An empty result from validateForm means the form is valid. The
							// button is then disabled against double submits and is only enabled
							// again when a later state calls show on it.
							if (formWithPrefilledData.formUI.validateForm().isEmpty()) {
								it.isEnabled = false
								analytics.event("USER_VALIDATION", "SUBMIT_FORM", null)
								launch {
									val result = formWithPrefilledData.result()
									viewModel.checkin(
										result.reservation,
										result.lastName,
										result.roomNumber
									)
								}
							}
						}

						showCancel {
							analytics.event("USER_VALIDATION", "CANCEL_FORM", null)
						}

						// Returning the form's Completable keeps it subscribed while Input is the
						// current state, and it is disposed on the next state.
						formCompletable
					}

					is StaysList -> {

						// Kept in the companion so that select, called later, can send the
						// reservation list back to the view model.
						reservationData = uiState.noniusReservations

						val recyclerView = requireView().findViewById<RecyclerView>(R.id.staysRecyclerView)

						recyclerView.layoutManager = LinearLayoutManager(CFApp.storedContext)
						// The adapter receives this fragment along with the stays it lists.
						requireView().findViewById<RecyclerView>(R.id.staysRecyclerView).adapter = StaysBasicAdapter(uiState.noniusReservations.stays!!, CFApp.storedContext, this)

						requireView().findViewById<RecyclerView>(R.id.staysRecyclerView).visibility = View.VISIBLE
						Completable.complete()
					}

					is Validating -> {

						// Clearing focus from an EditText after making its parent focusable in
						// touch mode lets the parent take the focus, so no field keeps it. The
						// keyboard is hidden in both branches.
						activity?.currentFocus?.let {
							if (it is EditText) {
								(it.parent as? ViewGroup)?.isFocusableInTouchMode = true
								it.clearFocus()
								val imm = it.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
								imm.hideSoftInputFromWindow(it.windowToken, 0)
							} else {
								val imm = it.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
								imm.hideSoftInputFromWindow(it.windowToken, 0)
							}
						}

						// While validating, no button or list is shown, so no further input can be
						// sent until the next state.
						view.positive_btn.setGone(true)
						view.cancel_btn.setGone(true)
						requireView().findViewById<RecyclerView>(R.id.staysRecyclerView).setGone(true)
						Completable.complete()
					}

					is Submitting -> {

						activity?.currentFocus?.let {
							if (it is EditText) {
								(it.parent as? ViewGroup)?.isFocusableInTouchMode = true
								it.clearFocus()
								val imm = it.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
								imm.hideSoftInputFromWindow(it.windowToken, 0)
							} else {
								val imm = it.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
								imm.hideSoftInputFromWindow(it.windowToken, 0)
							}
						}

						view.positive_btn.setGone(true)
						view.cancel_btn.setGone(true)
						requireView().findViewById<RecyclerView>(R.id.staysRecyclerView).setGone(true)
						Completable.complete()
					}

					is Success -> {

						requireView().findViewById<RecyclerView>(R.id.staysRecyclerView).setGone(true)


						analytics.event("USER_VALIDATION", "USER_VALIDATED", null)

						// A click starts the pending intent if there is one and then finishes the
						// activity in either case; with no activity, nothing happens.
						view.positive_btn.show(uiState.button ?: t("ok")) {
							activity?.let {
								uiState.pendingIntent?.let { intent ->
									analytics.event("USER_VALIDATION", "CONTINUE_TO_FEATURE", configs!!.feature)
									it.startActivity(intent)
								}
								it.finish()
							}
						}

						// Cancel appears only when there is a feature to continue to; otherwise
						// the positive button is the only way out.
						if (uiState.pendingIntent != null) {
							showCancel {
								analytics.event("USER_VALIDATION", "CANCEL_FEATURE", configs!!.feature)
							}
						} else {
							view.cancel_btn.setGone(true)
						}

						Completable.complete()
					}

					is Error -> {

						Log.w(TAG, "CheckinNoniusViewState.Error", uiState.error)

						requireView().findViewById<RecyclerView>(R.id.staysRecyclerView).setGone(true)

						analytics.event("USER_VALIDATION", "VALIDATION_FAILED", null)

						// Retry asks the view model to dismiss the error, and its next state
						// redraws the screen.
						view.positive_btn.show(t("retry")) {
							analytics.event("USER_VALIDATION", "RETRY", null)
							launch { viewModel.dismissError() }
						}

						showCancel {
							analytics.event("USER_VALIDATION", "CANCEL_FORM", null)
						}

						Completable.complete()
					}

					is PestanaReservationList,
					is PestanaNewReservation,
					is PestanaPreCheckinForm,
					is PestanaPreCheckinSummary,
					is PestanaPreCheckInGuest,
					is PpgCheckInSuccess -> {
						// These states are not handled by this screen; throwing here ends the
						// uiState subscription, and the error is logged by logError.
						throw IllegalStateException("Unsupported here.")
					}
				}
			}
			.run { if (canLog) doOnSubscribe(Consumer { Log.v(TAG, "uiState changes [Subscribe]${if (CodeUtils.isMainThread()) " [MainThread]" else ""}") }) else this }
			.run { if (canLog) doOnDispose { Log.v(TAG, "uiState changes [Disposed]") } else this }
			.subscribe(Functions.EMPTY_ACTION, logError(TAG, "uiState changes"))
			.let { disposables += it }

		// keyboardIsHidden changes are debounced by 50 ms so quick toggles produce one event, and
		// the filter keeps only the events where the keyboard is showing.
		view.root!!.keyboardIsHidden()
			.run {
				if (canLog) doOnEach {
					when {
						it.isOnNext -> Log.d(TAG, "keyboardIsHidden [Next: ${it.value}]")
						it.isOnError -> Log.d(TAG, "keyboardIsHidden [Error: ${it.error}]")
						it.isOnComplete -> Log.v(TAG, "keyboardIsHidden [Completed]")
						else -> throw NotImplementedError()
					}
				} else this
			}
			.run { if (canLog) doOnDispose { Log.v(TAG, "keyboardIsHidden [Disposed]") } else this }
			.run { if (canLog) doOnSubscribe(Consumer { Log.v(TAG, "keyboardIsHidden [Subscribe]${if (CodeUtils.isMainThread()) " [MainThread]" else ""}") }) else this }
			.debounce(50, TimeUnit.MILLISECONDS)
			.observeOn(AndroidSchedulers.mainThread())
			.filter { it == false }
			.doOnNext {
				// The scroll target is the top of the buttons' parent. It is scrolled to at once
				// and again 100 ms later, reading the top anew at that time.
				view.root.smoothScrollTo(0, (view.positive_btn.parent as? ViewGroup)!!.top)
				view.root.postDelayed({ view.root.smoothScrollTo(0, (view.positive_btn.parent as? ViewGroup)!!.top) }, 100)
			}
			.run { if (canLog) doOnSubscribe(Consumer { Log.v(TAG, "ScrollOnKeyboard [Subscribe]${if (CodeUtils.isMainThread()) " [MainThread]" else ""}") }) else this }
			.subscribe(
				Functions.emptyConsumer(),
				logError(TAG, "ScrollOnKeyboard"),
				Action { Log.d(TAG, "ScrollOnKeyboard: completed") }
			)
			.let { disposables += it }

	}

	/**
	 * clear, unlike dispose, leaves the CompositeDisposable usable, so a recreated view can add
	 * its subscriptions again.
	 */
	override fun onDestroyView() {
		super.onDestroyView()
		disposables.clear()
		coroutineContext.cancelChildren()
	}

	companion object {
		private val TAG = CheckinNoniusDialogFragment::class.java.simpleName
		/**
		 * lateinit: reading it before any StaysList state has set it throws
		 * UninitializedPropertyAccessException. It is shared by all instances.
		 */
		lateinit var reservationData: CheckinNoniusRepository.CustomStayObject
	}

	// Logs the error, and each inner error when it is a CompositeException.
	private fun logError(tag: String, msg: String) = Consumer<Throwable> { e ->
		if (e is CompositeException) {
			Log.w(tag, "$msg: error: ${e.message}")
			e.exceptions.forEach {
				Log.w(tag, "  \\--> $msg: error ${it.message}", it)
			}
		} else {
			Log.w(tag, "$msg: error: $e", e)
		}
	}

	/**
	 * Replaces any earlier click listener, so each state's handler fully overrides the previous
	 * one, and it enables the button again.
	 */
	private fun Button.show(title: String, onClick: (View) -> Unit) {
		this.apply {
			isEnabled = true
			visibility = View.VISIBLE
			text = title
			setOnClickListener(onClick)
		}
	}

	/**
	 * Needs the view to exist because of view!!. After the caller's callback runs, the click
	 * always finishes the activity.
	 */
	private fun showCancel(onClick: () -> Unit) {
		view!!.cancel_btn.apply {
			isEnabled = true
			visibility = View.VISIBLE
			setOnClickListener {
				onClick()
				activity?.finish()
			}
		}
	}

	/**
	 * Relies on reservationData having been set by a StaysList state; the view model call runs on
	 * the fragment's scope.
	 */
	fun select(reservation: HubAuthenticationResponse) {
		launch {
			viewModel.selectStay(reservation,
				reservationData
			)
		}
	}
}
