/*
 * Converts OffsetDateTime to and from ISO offset text for ObjectBox, keeping the original offset,
 * and passes null through both ways.
 */
package com.zalletra.guestassistant.requests

import io.objectbox.converter.PropertyConverter
import org.threeten.bp.OffsetDateTime
import org.threeten.bp.format.DateTimeFormatter

@Suppress("RedundantVisibilityModifier")
class OffsetDateTimeConverter : PropertyConverter<OffsetDateTime, String> {
    override fun convertToDatabaseValue(entityProperty: OffsetDateTime?) = entityProperty?.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)

    /**
     * Text not in that format makes parse throw; nothing here catches it.
     */
    override fun convertToEntityProperty(databaseValue: String?) = databaseValue?.let { OffsetDateTime.parse(it, DateTimeFormatter.ISO_OFFSET_DATE_TIME) }
}
