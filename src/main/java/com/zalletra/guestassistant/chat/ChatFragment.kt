/*
 * Shows the guest-assistant chat as a list and sends typed messages, handling each one according
 * to the registration state. Chat messages, registration state, server reachability and chat
 * status are combined into one shared stream of adapter rows, which feeds both the adapter and the
 * scrolling logic. The screen counts as visible only while the app is in the foreground and the
 * fragment's user-visible hint is true; while it is visible, the repository refreshes at high
 * priority and rows get marked as read. On GP builds the registration state machine waits for the
 * user to be registered; on other builds it starts at once. All subscriptions added to the shared
 * CompositeDisposable are cleared in onDestroyView.
 */
package com.zalletra.guestassistant.chat

import android.os.Bundle
import android.view.View
import com.renleren.common.extensions.debugLog
import com.renleren.common.extensions.subscribeErrors
import com.renleren.common.extensions.subscribeRetryOnError
import com.renleren.common.utils.ImageUtils
import com.renleren.common.utils.Log
import com.zalletra.app.AppObservables
import com.zalletra.app.t
import com.zalletra.guestassistant.ChatRegistrationStateMachine
import com.zalletra.guestassistant.ChatUserRegistration
import com.zalletra.guestassistant.GuestAssistantAnalytics
import com.zalletra.guestassistant.Output
import com.zalletra.guestassistant.commonui.GenericChatFragment
import com.zalletra.guestassistant.user.UserRepository
import com.zalletra.guestassistant.user.UserRepositoryInterface
import com.jakewharton.rx.replayingShare
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.rxkotlin.withLatestFrom
import io.reactivex.subjects.BehaviorSubject
import org.jetbrains.anko.alert
import org.koin.android.ext.android.inject
import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt

class ChatFragment : GenericChatFragment() {

	private val disposables = CompositeDisposable()
	private val chatRepository: ChatRepository by inject()
	private val userRepository: UserRepositoryInterface by inject()
	private val stateMachine: ChatRegistrationStateMachine by lazy { ChatRegistrationStateMachine() }
	/**
	 * Starts as false, so isVisible emits false until setUserVisibleHint reports true.
	 */
	private val isVisibleFragment: BehaviorSubject<Boolean> by lazy { BehaviorSubject.createDefault(false) }
	/**
	 * Emits true only when both inputs are true, and emits nothing until appInForeground has
	 * emitted at least once.
	 */
	private val isVisible: Observable<Boolean> by lazy {
		Observables.combineLatest(
			AppObservables.system.appInForeground,
			isVisibleFragment
		) { inForeground, visible -> inForeground && visible }
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		initAdapter()
		initSender()
		if (AppObservables.build.isGP) {
			// The state machine only starts once the user is registered
			disposables += AppObservables.user
				.map { it.status.isRegistered }
				.distinctUntilChanged()
				.switchMapCompletable { if (it) Completable.complete() else Completable.never() }
				.doOnComplete { initStateMachine() }
				.subscribeErrors(TAG, "Wait for user")
		} else {
			initStateMachine()
		}
		// The disposal reset keeps the high-priority flag from staying on after the view is
		// destroyed.
		disposables += isVisible
			.doOnNext { chatRepository.highPriorityRefresh = it }
			.doOnDispose { chatRepository.highPriorityRefresh = false }
			.subscribeErrors(TAG, "High Priority When Visible")
	}

	override fun onDestroyView() {
		super.onDestroyView()
		recyclerView.adapter = null
		disposables.clear()
	}

	override fun setUserVisibleHint(isVisibleToUser: Boolean) {
		super.setUserVisibleHint(isVisibleToUser)
		// This subject gates both the high-priority refresh and the marking of rows as read.
		isVisibleFragment.onNext(isVisibleToUser)
		if (isVisibleToUser) {
			activity?.let {
				GuestAssistantAnalytics.analytics.event("GUEST_ASSISTANT", "CHAT", null)
				GuestAssistantAnalytics.analytics.screen(it, "GUEST_ASSISTANT_CHAT")
			}
		}
	}

	private fun initAdapter() {
		// The cast throws a ClassCastException if the injected implementation is not
		// UserRepository.
		val registObs = (userRepository as UserRepository).registrationStateMachineSubject
			.map { it }
			.distinctUntilChanged()

		val rowsObs = chatRepository.chatObservable
			.map { asRows(it) }
			.debugLog(TAG, "Rows")

		// AdapterRowsCombiner adds the registration, offline and chat-status rows. Nothing is
		// emitted until all four have emitted once; replayingShare lets later subscribers share
		// one upstream and receive the last rows.
		val adapterObs = Observable.combineLatest(registObs, rowsObs, AppObservables.system.serverReachable, chatRepository.chatStatusObservable, AdapterRowsCombiner<Any, Any, Any, Any, List<ChatVM>>())
			.replayingShare()

		// The double-bang operator throws if the fragment is not attached to a context.
		recyclerView.setAdapter(NewChatAdapter(context!!, adapterObs))

		fun View.setDpPadding(dp: Int) {
			// For example, 8 dp at a density of 2.75 gives 22 px; only the top and bottom padding
			// change.
			val px = (dp * ImageUtils.density).roundToInt()
			setPadding(paddingLeft, px, paddingRight, px)
		}

		recyclerView.setDpPadding(8)
		// With clipping off, rows can scroll through the padding area instead of being cut off at
		// it.
		recyclerView.clipToPadding = false

		adapterObs.firstOrError()
			.observeOn(AndroidSchedulers.mainThread())
			.doOnSuccess { recyclerView.scrollToBottom() }
			.subscribeErrors(TAG, "Scroll to Bottom once")

		// While visible, scroll on new rows and mark everything as read once the list settles
		disposables += isVisible.switchMapCompletable {
			// While hidden, never() keeps this branch idle; becoming visible again resubscribes to
			// adapterObs and receives the replayed latest rows.
			if (!it)
				Completable.never()
			else
				adapterObs
					.map { it.size }
					.distinctUntilChanged()
					.debounce(100, TimeUnit.MILLISECONDS)
					.observeOn(AndroidSchedulers.mainThread())
					.doOnNext { recyclerView.scrollToBottom() }
					.debounce(1, TimeUnit.SECONDS)
					.flatMapCompletable {
						// The check is repeated because the debounces add delay, and the fragment
						// may have been hidden in the meantime.
						if (!userVisibleHint)
							Completable.complete()
						else
							stateMachine.observable.flatMapCompletable {
								// Rows are marked as read only while chatting; every other state
								// completes without doing anything.
								if (it.state is ChatUserRegistration.State.Chatting)
									chatRepository.markAllAsRead()
								else
									Completable.complete()
							}
					}
		}
			.subscribeRetryOnError(TAG, "ScrollToBottomOnListSizeChange")

		recyclerView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
			override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
				// The listener removes itself on the first layout, so the initial scroll runs only
				// once.
				v.removeOnLayoutChangeListener(this)

				chatRepository.chatObservable
					.firstOrError()
					.doOnSuccess { recyclerView.scrollToBottom() }
					.subscribeErrors(TAG, "Initial Scroll To Position")
			}
		})
	}

	private fun asRows(messages: List<ChatMessage>): List<ChatVM> {
		if (messages.isEmpty()) return emptyList()
		return messages.map { msg ->
			when {
				msg.isFromUser.not() -> ChatVM.RemoteMessage(msg.id, msg.message, msg.createdOn)
				// The last argument is true only for user messages that are neither local-only nor
				// have a server id.
				msg.isLocalOnly || msg.serverId != null -> ChatVM.UserMessage(msg.id, msg.message, msg.createdOn, false)
				else -> ChatVM.UserMessage(msg.id, msg.message, msg.createdOn, true)
			}
		}
	}

	private fun initSender() {
		// The chat status value is ignored, but it must emit once before any button state is
		// produced.
		val enableSendBtn = Observables.combineLatest(
			stateMachine.observable,
			chatRepository.chatStatusObservable
		) { stateAndOutput, _ ->
			stateAndOutput.state is ChatUserRegistration.State.Chatting || stateAndOutput.state is ChatUserRegistration.State.Registration
		}
		// In Registration, the message is stored locally and then passed to the state machine. In
		// Chatting, it is sent to the server; a failure is shown in an alert and then swallowed,
		// so the send stream keeps running. Any other state throws inside the stream.
		disposables += onSendText(enableSendBtn)
			.doOnNext { GuestAssistantAnalytics.analytics.event("GUEST_ASSISTANT", "SEND_CHAT_MESSAGE", null) }
			.withLatestFrom(stateMachine.observable.map { it.state })
			.flatMapCompletable { (msg, state) ->
				when (state) {
					is ChatUserRegistration.State.Registration -> chatRepository.addLocalMessageAsUser(msg).observeOn(AndroidSchedulers.mainThread()).andThen(stateMachine.newMsg(msg))
					is ChatUserRegistration.State.Chatting -> chatRepository.sendMessage(msg).observeOn(AndroidSchedulers.mainThread()).doOnError { activity!!.alert(it.localizedMessage) { }.show() }.onErrorComplete()
					else -> throw IllegalStateException("User messages should not be allowed during state $state.")
				}
			}
			.subscribeErrors(TAG, "Send")
	}

	private fun initStateMachine() {
		// A RegisteredWelcome output adds the localized help message as a server message, while
		// None adds nothing. Each state is then passed on through toSingleDefault.
		disposables += stateMachine.observable
			.flatMapSingle {
				Log.i(TAG, it.output.toString())
				(
					when (it.output) {
						Output.RegisteredWelcome -> chatRepository.addLocalMessageAsServer(t("Label_wdaa_concierge_msg_help"))
						Output.None -> null
					}
					?: Completable.complete()
					).toSingleDefault(it)
			}
			.subscribeRetryOnError(TAG, "StateMachine")
	}

	companion object {
		/**
		 * The class's simple name labels the log lines and every subscription's error handling.
		 */
		val TAG = ChatFragment::class.java.simpleName
	}
}
