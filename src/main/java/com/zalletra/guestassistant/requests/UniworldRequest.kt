/*
 * Uniworld link record: unconfirmed by default, with lastCheck set to construction time when
 * omitted.
 */
package com.zalletra.guestassistant.requests

import org.threeten.bp.Instant
import org.threeten.bp.LocalDateTime

data class UniworldRequest(val id: String,
                           val confirmed: Boolean = false,
                           val excursionDate: LocalDateTime?,
                           val lastCheck: Instant = Instant.now())
