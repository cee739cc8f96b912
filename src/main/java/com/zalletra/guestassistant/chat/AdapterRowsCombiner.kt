/*
 * Turns four stream values into the list of rows the chat adapter shows, as an RxJava Function4
 * whose arguments arrive untyped and are cast inside apply.
 */
package com.zalletra.guestassistant.chat

import com.renleren.common.utils.Log
import com.zalletra.app.t
import com.zalletra.guestassistant.user.RegistrationStateMachine
import com.zalletra.guestuapi.ChatStatus

import io.reactivex.functions.Function4

// Builds the chat rows from the registration state, the loaded rows, connectivity and the chat status.
class AdapterRowsCombiner<T1, T2, T3, T4, R> : Function4<T1, T2, T3, T4, R> {
    override fun apply(registrationState: T1, rows: T2, isConnected: T3, chatStatus: T4): R {
        // Each argument is cast before use, so a value of the wrong class throws
        // ClassCastException here; the cast to List<Any> checks only that rows is a List.
        chatStatus as ChatStatus
        // Only the first and third components of ChatStatus are read.
        val (isOnline, _, msg) = chatStatus
        isConnected as Boolean
        rows as List<Any>
        Log.d(ChatFragment.TAG, "Adapter: user:$registrationState, rows:$rows, net:$isConnected, online:$isOnline, msg:$msg")
        // Without a connection, ChatVM.Offline is appended to the loaded rows whatever the
        // registration state, so three rows become four.
        val combinedRows: List<Any> = if (isConnected) {
            when (registrationState as RegistrationStateMachine) {
                is RegistrationStateMachine.Registered,
                is RegistrationStateMachine.Updating -> {
                    // Only Registered and Updating keep the loaded rows, and they get a
                    // StatusOffline row appended when the chat is not online. Registering and
                    // NoUser replace all rows with one placeholder.
                    if (isOnline) rows
                    else rows + ChatVM.StatusOffline(t("chat_unavailable_message"))
                }
                is RegistrationStateMachine.Registering -> listOf(ChatVM.Registering)
                RegistrationStateMachine.NoUser -> listOf(ChatVM.UserNotRegistered)
            }
        } else rows + ChatVM.Offline
        // R is erased, so this cast is not checked at runtime.
        @Suppress("UNCHECKED_CAST")
        return combinedRows as R
    }
}
