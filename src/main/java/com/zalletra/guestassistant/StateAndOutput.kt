/*
 * Pairs a registration state with an output, defaulting output to Output.None.
 */
package com.zalletra.guestassistant

data class StateAndOutput(val state: ChatUserRegistration.State, val output: Output = Output.None)
