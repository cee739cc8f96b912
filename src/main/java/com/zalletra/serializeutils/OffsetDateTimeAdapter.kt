/*
 * Lets Gson convert OffsetDateTime to and from ISO-8601 strings that carry an offset.
 */
package com.zalletra.serializeutils

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import org.threeten.bp.OffsetDateTime
import org.threeten.bp.format.DateTimeFormatter

class OffsetDateTimeAdapter : TypeAdapter<OffsetDateTime>() {

    override fun write(writer: JsonWriter, value: OffsetDateTime?) {
        // A null date is written as JSON null.
        writer.value(value?.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME))
    }

    override fun read(reader: JsonReader): OffsetDateTime? {
        val s = reader.nextString()
        // Text that does not match the ISO offset format makes parse throw.
        return s?.let { OffsetDateTime.parse(it, DateTimeFormatter.ISO_OFFSET_DATE_TIME) }
    }
}
