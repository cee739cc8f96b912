package com.zalletra.guestassistant

/**
 * Side effect asked by a step of [ChatRegistrationStateMachine], carried out by the chat screen.
 */
sealed class Output {
    object None : Output()

    /** The user just registered: the chat shows the reception's welcome message. */
    object RegisteredWelcome : Output()

    override fun toString(): String = this::class.java.simpleName
}
