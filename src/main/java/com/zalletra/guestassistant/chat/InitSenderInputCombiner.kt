package com.zalletra.guestassistant.chat

import com.zalletra.guestassistant.StateAndOutput
import com.zalletra.guestuapi.ChatStatus
import io.reactivex.functions.BiFunction

// Input is enabled only when the assistant state allows it and the chat accepts messages.
public class InitSenderInputCombiner : BiFunction<StateAndOutput, ChatStatus, Boolean> {
    override fun apply(t1: StateAndOutput, t2: ChatStatus): Boolean {
        return t1.state.allowInput && t2.canSendMessages
    }
}
