/*
 * Stores an OffsetDateTime as an ISO offset date-time string and parses it back; null stays null
 * both ways.
 */
package com.zalletra.checkinpestana.Bd

import io.objectbox.converter.PropertyConverter
import org.threeten.bp.OffsetDateTime
import org.threeten.bp.format.DateTimeFormatter

class OffsetDateTimeConverter : PropertyConverter<OffsetDateTime?, String?> {
    override fun convertToDatabaseValue(entityProperty: OffsetDateTime?): String? = entityProperty?.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)
    /**
     * Parse throws on a stored string not in that form.
     */
    override fun convertToEntityProperty(databaseValue: String?) = databaseValue?.let { OffsetDateTime.parse(it, DateTimeFormatter.ISO_OFFSET_DATE_TIME) }

}
