/*
 * Tracks whether this device is offline, registering or chatting by folding user, network and
 * message events into one state stream. The user and server reachability are combined into a pair.
 * Each change of that pair yields an input with no message, and each non-blank message from newMsg
 * yields an input stamped with the latest pair. A scan turns each input and the previous state
 * into a new StateAndOutput. Errors in that stream trigger a resubscription, and the latest value
 * is replayed to each new subscriber.
 */
package com.zalletra.guestassistant

import android.annotation.SuppressLint
import com.renleren.common.extensions.debugLog
import com.zalletra.app.AppObservables
import com.zalletra.guestassistant.chat.ChatRepository
import com.zalletra.guestassistant.user.User
import com.zalletra.guestassistant.user.UserRepositoryInterface
import com.jakewharton.rx.replayingShare
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.withLatestFrom
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import org.koin.standalone.KoinComponent
import org.koin.standalone.inject

/**
 * Keeps track of user, registration status and chatting ability of this device.
 */
@SuppressLint("CheckResult")
class ChatRegistrationStateMachine : KoinComponent {

    val chatRepository: ChatRepository by inject()
    val userRepository: UserRepositoryInterface by inject()
    val currentState = BehaviorSubject.createDefault<ChatUserRegistration.State>(ChatUserRegistration.State.Offline)


    /**
     * distinctUntilChanged drops a pair equal to the previous one, and share lets both input
     * branches reuse a single upstream subscription.
     */
    private val combineLatestUserNet: Observable<Pair<User, Boolean>> = Observables.combineLatest(userRepository.userObservable, AppObservables.system.serverReachable).distinctUntilChanged().share()

    /**
     * A null message marks the input as a user or network change rather than a chat message.
     */
    private val updateInputStreamOnUserOrNetworkChanges: Observable<Inputs> = combineLatestUserNet.map { (user, net) -> Inputs(user, null, net) }.debugLog(TAG, "Inputs1")

    private val msgs: PublishSubject<String> = PublishSubject.create()

    /**
     * withLatestFrom drops any message sent before both the user and reachability have emitted at
     * least once.
     */
    private val updateInputStreamOnUserMessages: Observable<Inputs> = msgs.debugLog(TAG, "Inputs2A").withLatestFrom(combineLatestUserNet) { msg, (user, net) ->
        Inputs(user, msg, net)
    }.debugLog(TAG, "Inputs2")

    /**
     * Merging keeps arrival order across both branches, so the scan sees every event once.
     */
    private val inputs: Observable<Inputs> = Observable.mergeArray(updateInputStreamOnUserOrNetworkChanges,
                                                                   updateInputStreamOnUserMessages)

    // FIXME: Resubscribing is not the correct solution.
    val observable: Observable<StateAndOutput> = inputs.debugLog(TAG, "InputsBOTH").scan(StateAndOutput(ChatUserRegistration.State.Offline)) { output, (user, msg, net) ->
        val (state) = output

        // If offline, always offline waiting for network.
        when {
            // Lost reachability takes priority over every other check, including a pending
            // message.
            !net                                             -> StateAndOutput(ChatUserRegistration.State.Offline)
            state == ChatUserRegistration.State.Offline      -> {

                // A message arriving while still Offline with the network up throws here. The
                // retry below then resubscribes, and the scan restarts from Offline.
                require(msg == null) { "State is offline but msg is not null!" }

                // On coming out of Offline, check if it's logged in or not.
                if (user.status.isRegistered) {
                    StateAndOutput(ChatUserRegistration.State.Chatting(user), Output.None)
                } else {
                    StateAndOutput(ChatUserRegistration.State.Registering, Output.None)
                }
            }

            // Once the user becomes registered, the machine moves to Chatting with that user.
            state is ChatUserRegistration.State.Registration && user.status.isRegistered -> StateAndOutput(ChatUserRegistration.State.Chatting(user), Output.None)

            // While the user is still unregistered, the previous state and output are kept
            // unchanged, even when a message arrives.
            state is ChatUserRegistration.State.Registration && !user.status.isRegistered -> output

            // When a registered user object changes while chatting, Chatting is rebuilt with the
            // new user and a default output.
            msg == null && state is ChatUserRegistration.State.Chatting && user.status.isRegistered && state.user != user -> StateAndOutput(ChatUserRegistration.State.Chatting(user))
            msg == null                                                                                                    -> TODO("Unhandled state '$state' and input [user:${user.status.isRegistered}, >msg:$msg<, net:$net]")
            state !is ChatUserRegistration.State.Chatting                                                                  -> TODO("Unhandled state '$state' and input [user:${user.status.isRegistered}, msg:$msg, net:$net]")
            else                                                                                                           -> output
        }
    }.debugLog(TAG, "StateMachine")
            .retry()
            .replayingShare()

    /**
     * Nothing is pushed until the returned Completable is subscribed. A message such as "  " trims
     * to empty and is ignored, while any other message is sent untrimmed.
     */
    fun newMsg(msg: String): Completable = Completable.fromCallable {
        if (msg.trim().isNotEmpty()) msgs.onNext(msg)
    }

    companion object {
        private val TAG = ChatRegistrationStateMachine::class.java.simpleName
    }
}
