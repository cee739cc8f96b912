/*
 * Pairs a list of messages with the concierge state, both defaulting to empty values.
 */
package com.zalletra.guestassistant.api1.models

data class MessageData(
	val messages: List<Message> = emptyList(),
	val conciergeServiceState: ConciergeState = ConciergeState()
)
