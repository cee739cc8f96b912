package com.zalletra

import org.threeten.bp.LocalDateTime
import org.threeten.bp.OffsetDateTime
import org.threeten.bp.ZoneOffset
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.format.DateTimeParseException

/** Parses the date formatted in ISO format, with or without UTC offset */
fun String.asUtcDateTime(): ZonedDateTime {
    return try {
        // Input carrying an offset keeps that offset.
        OffsetDateTime.parse(this).toZonedDateTime()
    } catch (e: DateTimeParseException) {
        // Input without an offset is read as UTC; if this also fails, the DateTimeParseException
        // propagates.
        LocalDateTime.parse(this).atZone(ZoneOffset.UTC)
    }
}
