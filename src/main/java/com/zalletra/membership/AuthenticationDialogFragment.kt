/*
 * Shows a membership login dialog whose whole UI is driven by a stream of view states kept in the
 * view model. onViewCreated subscribes to viewModel.uiState and, for each state, rebuilds the
 * content area and buttons. Button handlers call pushState, which feeds the next state back into
 * that same stream. Login runs in a coroutine on the main dispatcher that calls the membership
 * repository, and the result becomes a Completed or Error state. The Rx subscriptions and the
 * coroutine children are tied to the view and are released in onDestroyView.
 */
package com.zalletra.membership

import android.content.Context
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment

import com.renleren.common.extensions.canLog
import com.renleren.common.extensions.setGone
import com.renleren.common.utils.CodeUtils
import com.renleren.common.utils.Log
import com.renleren.common.utils.setVisibleText
import com.zalletra.R
import com.zalletra.app.AppObservables
import com.zalletra.app.t
import com.zalletra.flutterModule.FlutterIntegrationInterface
import com.zalletra.showLogAndTrace

import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.exceptions.CompositeException
import io.reactivex.functions.Consumer
import io.reactivex.internal.functions.Functions
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.rxkotlin.subscribeBy

import kotlin.coroutines.CoroutineContext

import kotlinx.android.synthetic.main.membership_popup.view.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

import org.koin.android.ext.android.inject
import org.koin.standalone.StandAloneContext

class AuthenticationDialogFragment : Fragment(), CoroutineScope {

    /**
     * The Main dispatcher makes launch blocks run on the UI thread. The fragment-owned Job lets
     * all of them be cancelled together.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Main + Job()

    private val disposables = CompositeDisposable()
    /**
     * Created on first use. pushState and the subscription in onViewCreated use this same
     * instance, so states pushed from button handlers reach the subscriber.
     */
    private val viewModel: AuthenticationFragmentViewModel by lazy { AuthenticationFragmentViewModel() }
    /**
     * This is null when the fragment has no "config" argument, and then the layout's own header
     * icon stays.
     */
    private val configs: AuthenticationDialogConfig? by lazy {
        arguments?.getParcelable<AuthenticationDialogConfig>("config")
    }
    private val membershipRepo: MembershipRepositoryInterface by inject()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.membership_popup, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.header_icon.background.setColorFilter(AppObservables.currentTheme.colorOverWhite, PorterDuff.Mode.SRC_ATOP)
        configs?.icon?.let { icon -> view.header_icon.setImageResource(icon) }

        view.title.run { typeface = ResourcesCompat.getFont(context, R.font.opensansbold) }

        view.cancel_btn.text = t("Label_wdaa_cancel")
        view.title.visibility = View.VISIBLE

        // With switchMapCompletable, each new state disposes the Completable returned for the
        // previous state, so only the latest state's work stays active. Every branch first resets
        // the shared parts: title, status and the emptied custom_content, so forms never stack up.
        var uiStateChanges = viewModel.uiState.observeOn(AndroidSchedulers.mainThread())
                .switchMapCompletable { state ->
                    Log.d("membershipdebugtag", "MemberShipCard state Changed to => $state")
                    view.title.setVisibleText(t("label_title_membership"))
                    view.status.setVisibleText(state.status)
                    view.status.visibility = View.VISIBLE
                    view.custom_content.removeAllViews()
                    view.findViewById<TextView>(R.id.textView2).text = t("label_wdaa_no_membership")

                    when (state) {
                        is MembershipFragmentViewState.Input -> {
                            // A new form is built each time Input is entered, filled from
                            // state.existingData. After an Error, retry passes back the email and
                            // password that failed, so the user sees what they typed.
                            val form = MembershipPopupForm(activity!!, state.existingData)
                            val (layoutView, binding) = form.ui

                            view.custom_content.addView(layoutView)

                            view.positive_btn.show(t("label_login")) {
                                // The login starts only when validation returns an empty result.
                                // Otherwise nothing happens and the form stays as it is.
                                if (form.formUI.validateForm().isEmpty()) {
                                    // This is pushed before the request so the Authenticating
                                    // branch hides the button, which stops a second tap from
                                    // sending another login.
                                    pushState(MembershipFragmentViewState.Authenticating)
                                    launch {
                                        val result = form.result()
                                        val email = result.email
                                        val password = result.password

                                        // The subscription is held in disposables so clearing them
                                        // on view destruction drops the pending callback. A
                                        // response whose error is set still succeeds at the Rx
                                        // level and becomes an Error state with that message. A
                                        // thrown error takes onError instead. Both paths move to
                                        // the UI thread before pushState.
                                        disposables += membershipRepo.login(email, password)
                                                .doOnSuccess { response ->
                                                    CodeUtils.runOnUIThread {
                                                        if (response.error == null) {
                                                            pushState(MembershipFragmentViewState.Completed)
                                                        } else pushState(MembershipFragmentViewState.Error(AuthenticationFieldsData(email, password), response.error?.message))
                                                    }
                                                }
                                                .subscribeBy(onError = { e ->
                                                    showLogAndTrace("membershipdebugtag", e)
                                                    CodeUtils.runOnUIThread {
                                                        pushState(MembershipFragmentViewState.Error(AuthenticationFieldsData(email, password), e.message))
                                                    }
                                                })
                                    }
                                }
                            }

                            view.findViewById<TextView>(R.id.textView2).setGone(false)
                            // Finishes the host activity, then opens the registration route
                            // through the Flutter integration taken from Koin.
                            view.findViewById<TextView>(R.id.textView2).setOnClickListener {
                                this.activity?.finish()
                                this.context!!.startActivity(StandAloneContext.getKoin().koinContext.get<FlutterIntegrationInterface>().flutterRouteIntent("/shipmates/registration"))
                            }
                            // The action is empty, so the cancel button only finishes the
                            // activity.
                            showCancel { }

                            // This lambda must return a Completable. Returning the form's binding
                            // keeps it subscribed while Input lasts and disposes it when the next
                            // state arrives.
                            binding
                        }
                        is MembershipFragmentViewState.Authenticating -> {
                            // hide the keyboard of the focused field
                            activity?.currentFocus?.let { focused ->
                                if (focused is EditText) {
                                    (focused.parent as? ViewGroup)?.isFocusableInTouchMode = true
                                    // The parent was just made focusable in touch mode, so
                                    // clearFocus can hand focus to it rather than to another text
                                    // field.
                                    focused.clearFocus()
                                    (focused.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                                            .hideSoftInputFromWindow(focused.windowToken, 0)
                                } else {
                                    (focused.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                                            .hideSoftInputFromWindow(focused.windowToken, 0)
                                }
                            }
                            view.positive_btn.setGone(true)
                            view.findViewById<TextView>(R.id.textView2).setGone(true)
                            // Nothing stays active in this state beyond the UI changes above.
                            Completable.complete()
                        }
                        is MembershipFragmentViewState.Completed -> {
                            view.cancel_btn.setGone(true)
                            view.findViewById<TextView>(R.id.textView2).setGone(true)
                            // OK replaces the login action and finishes the host activity.
                            view.positive_btn.show(t("ok")) { activity?.finish() }
                            Completable.complete()
                        }
                        is MembershipFragmentViewState.Error -> {
                            view.title.setVisibleText(t("Error"))
                            view.positive_btn.show(t("retry")) {
                                pushState(MembershipFragmentViewState.Input(state.existingData))
                            }
                            Completable.complete()
                        }
                    }
                }
        // The subscribe and dispose logs are added only when canLog is true.
        if (canLog) {
            uiStateChanges = uiStateChanges.doOnSubscribe {
                Log.v("membershipdebugtag", "UiState changes [Subscribe]" + (if (CodeUtils.isMainThread()) " [MainThread]" else ""))
            }
        }
        if (canLog) {
            uiStateChanges = uiStateChanges.doOnDispose { Log.v("membershipdebugtag", "UiState changes [Disposed]") }
        }
        // Completion does nothing. Errors are only logged, and after an error the stream has
        // ended, so the dialog no longer reacts to new states.
        disposables += uiStateChanges.subscribe(Functions.EMPTY_ACTION, Consumer<Throwable> { e ->
            if (e is CompositeException) {
                Log.w("membershipdebugtag", "UiState changes: error: ${e.message}")
                for (inner in e.exceptions) {
                    Log.w("membershipdebugtag", "  \\--> UiState changes: error ${inner.message}", inner)
                }
            } else {
                Log.w("membershipdebugtag", "UiState changes: error: $e", e)
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear rather than dispose, so the same composite can accept new subscriptions if the
        // view is created again.
        disposables.clear()
        // cancelChildren leaves the scope's Job active, so later launch calls still run.
        coroutineContext.cancelChildren()
    }

    /**
     * Used for the positive button. setOnClickListener replaces the previous listener, so only the
     * current state's handler fires.
     */
    private fun Button.show(title: String, onClick: (View) -> Unit) {
        isEnabled = true
        visibility = View.VISIBLE
        text = title
        setOnClickListener(onClick)
    }

    private fun showCancel(onClick: () -> Unit) {
        // view!! means this is valid only while the view exists, which holds because it is called
        // from the state subscriber.
        view!!.cancel_btn.apply {
            isEnabled = true
            visibility = View.VISIBLE
            // The given action runs before the activity is finished.
            setOnClickListener { onClick(); activity?.finish() }
        }
    }

    private fun pushState(newState: MembershipFragmentViewState) {
        // Emits into the view model's subject. The subscriber receives the state on the main
        // thread through observeOn.
        viewModel.uiState.onNext(newState)
    }

    companion object {
        private val TAG = AuthenticationDialogFragment::class.java.simpleName
    }
}
