package com.renleren.common.extensions

import org.threeten.bp.LocalDateTime
import org.threeten.bp.OffsetDateTime
import org.threeten.bp.format.DateTimeFormatter

/** ISO text with offset, e.g. "2024-05-01T10:15:30+01:00". */
fun OffsetDateTime.serialize(): String = format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)

/** Reads the text written by [serialize]. */
fun String.deserializeOffsetDateTime(): OffsetDateTime = OffsetDateTime.parse(this, DateTimeFormatter.ISO_OFFSET_DATE_TIME)

/** ISO local text, e.g. "2024-05-01T10:15:30". */
fun LocalDateTime.serialize(): String = format(DateTimeFormatter.ISO_LOCAL_DATE_TIME)

/** Reads the text written by [serialize]. */
fun String.deserializeLocalDateTime(): LocalDateTime = LocalDateTime.parse(this, DateTimeFormatter.ISO_LOCAL_DATE_TIME)
