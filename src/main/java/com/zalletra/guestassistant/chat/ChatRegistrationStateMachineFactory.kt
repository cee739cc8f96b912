/*
 * Creates a fresh ChatRegistrationStateMachine each time it is invoked, as a no-argument factory
 * function.
 */
package com.zalletra.guestassistant.chat

import com.zalletra.guestassistant.ChatRegistrationStateMachine

internal object ChatRegistrationStateMachineFactory : (() -> ChatRegistrationStateMachine) {
    override fun invoke(): ChatRegistrationStateMachine = ChatRegistrationStateMachine()
}
