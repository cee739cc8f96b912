package com.zalletra.guestassistant.chat

import com.zalletra.guestassistant.StateAndOutput
import com.zalletra.guestuapi.ChatStatus
import io.reactivex.functions.BiFunction

// Input is enabled only when the assistant state allows it and the chat accepts messages.
public class InitSenderInputCombiner : BiFunction<StateAndOutput, ChatStatus, Boolean> {
    override fun apply(stateAndOutput: StateAndOutput, chatStatus: ChatStatus): Boolean {
        return stateAndOutput.state.allowInput && chatStatus.canSendMessages
    }
}
