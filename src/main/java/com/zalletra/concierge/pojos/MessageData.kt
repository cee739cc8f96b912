/*
 * Pairs a list of guest assistant messages with the concierge service state, both defaulting to
 * empty.
 */
package com.zalletra.concierge.pojos

import com.zalletra.guestassistant.api1.models.Message as GuestAssistantMessage

data class MessageData(
        val messages: List<GuestAssistantMessage> = emptyList(),
        val conciergeServiceState: ConciergeState = ConciergeState()
)
