/*
 * Stores OffsetDateTime as a java.util.Date for ObjectBox. Only the instant survives, so the
 * original offset is lost.
 */
package com.zalletra.guestassistant.requests

import io.objectbox.converter.PropertyConverter
import org.threeten.bp.DateTimeUtils
import org.threeten.bp.OffsetDateTime
import org.threeten.bp.ZoneId
import java.util.Date

@Suppress("RedundantVisibilityModifier")
class OffsetDateTimeConverterDate : PropertyConverter<OffsetDateTime, Date> {

    override fun convertToDatabaseValue(entityProperty: OffsetDateTime?): Date? = entityProperty?.toInstant()?.let { DateTimeUtils.toDate(it) }

    override fun convertToEntityProperty(databaseValue: Date?): OffsetDateTime? {
        return if (databaseValue == null) null
        else {
            // Reading back applies the device's current default zone, so a value saved at +02:00
            // returns with that zone's offset at that instant instead.
            val zoneId = ZoneId.systemDefault()
            val instant = DateTimeUtils.toInstant(databaseValue)
            instant.atZone(zoneId).toOffsetDateTime()
        }
    }


}
