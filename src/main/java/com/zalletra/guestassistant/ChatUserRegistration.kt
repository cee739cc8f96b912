package com.zalletra.guestassistant

import com.zalletra.guestassistant.user.User

/**
 * States of this device's chat registration, as stepped by [ChatRegistrationStateMachine].
 */
object ChatUserRegistration {

    sealed class State {
        /** No network: nothing can be sent. */
        object Offline : State()

        /** The user is not registered yet; messages are kept locally until registration ends. */
        sealed class Registration : State()

        object Registering : Registration()

        /** A registered user that can chat with the reception. */
        data class Chatting(val user: User) : State()

        /** Whether the guest may type: while registering (kept locally) and while chatting. */
        val allowInput: Boolean get() = this is Registration || this is Chatting

        override fun toString(): String = this::class.java.simpleName
    }
}
