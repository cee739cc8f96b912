package com.zalletra.checkinpestana

import org.threeten.bp.LocalDateTime
import org.threeten.bp.OffsetDateTime
import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime

/**
 * Only the hour changes: 09:30 becomes 12:30. The offset is the system zone's offset on that day.
 */
fun parseDate(arrival: LocalDateTime): OffsetDateTime = ZonedDateTime.of(
  arrival.withHour(12),
  ZoneId.systemDefault(),
)
    .toOffsetDateTime()
