/*
 * Builds one Gson whose adapters handle dates and times. Date, OffsetDateTime, LocalDate and
 * LocalDateTime travel as strings through the given formatters, and Instant travels as epoch
 * milliseconds. The adapters are fields declared above gson because its initializer uses them and
 * Kotlin runs initializers in order. additionalConfig gets the builder after the adapters are
 * registered and before create(). Every adapter writes JSON null for a null value and reads JSON
 * null back as null.
 */
package com.renleren.common.utils

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonParseException
import com.google.gson.TypeAdapter
import com.google.gson.internal.bind.util.ISO8601Utils
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.io.IOException
import java.text.DateFormat
import java.text.ParseException
import java.text.ParsePosition
import java.util.Date
import org.threeten.bp.Instant
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.OffsetDateTime
import org.threeten.bp.format.DateTimeFormatter

/**
 * Class to deal with JSON. Must call with .gson
 */
class JSON(offsetDateTimeFormatter: DateTimeFormatter  = DateTimeFormatter.ISO_OFFSET_DATE_TIME,
           localDateFormatter: DateTimeFormatter  = DateTimeFormatter.ISO_LOCAL_DATE,
           localDateTimeFormatter: DateTimeFormatter  = DateTimeFormatter.ISO_LOCAL_DATE_TIME,
           additionalConfig: ((GsonBuilder) -> Unit)? = null
) {
    private val dateTypeAdapter = DateTypeAdapter()
    private val offsetDateTimeTypeAdapter = OffsetDateTimeTypeAdapter(offsetDateTimeFormatter)
    private val localDateTypeAdapter = LocalDateTypeAdapter(localDateFormatter)
    private val localDateTimeTypeAdapter = LocalDateTimeTypeAdapter(localDateTimeFormatter)
    private val instantTypeAdapter = InstantTypeAdapter()

    /**
     * Only this Gson carries the adapters above. A plain Gson() would fall back to its default
     * handling for these types.
     */
    val gson: Gson = GsonBuilder()
            .registerTypeAdapter(Date::class.java, dateTypeAdapter)
            .registerTypeAdapter(OffsetDateTime::class.java, offsetDateTimeTypeAdapter)
            .registerTypeAdapter(LocalDate::class.java, localDateTypeAdapter)
            .registerTypeAdapter(LocalDateTime::class.java, localDateTimeTypeAdapter)
            .registerTypeAdapter(Instant::class.java, instantTypeAdapter)
            .apply { additionalConfig?.invoke(this) }
            .create()

    class OffsetDateTimeTypeAdapter(private val formatter: DateTimeFormatter) : TypeAdapter<OffsetDateTime>() {

        override fun write(out: JsonWriter, date: OffsetDateTime?) {
            if (date == null) {
                out.nullValue()
            } else {
                out.value(formatter.format(date))
            }
        }

        override fun read(reader: JsonReader): OffsetDateTime? {
            return when (reader.peek()) {
                JsonToken.NULL -> {
                    reader.nextNull()
                    null
                }
                else -> {
                    // A value ending in +0000 loses those five characters and gains Z, which
                    // ISO_OFFSET_DATE_TIME accepts. Other colon-less offsets such as +0100 are
                    // left unchanged.
                    var date = reader.nextString()
                    // Normalize a "+0000" offset to "Z" before parsing
                    if (date.endsWith("+0000")) {
                        date = date.dropLast(5) + "Z"
                    }
                    // A string the formatter rejects throws threeten's DateTimeParseException; it
                    // is not wrapped in JsonParseException.
                    OffsetDateTime.parse(date, formatter)
                }
            }
        }
    }

    /**
     * Instant is numeric in JSON: write truncates to whole milliseconds and read uses nextLong, so
     * a value that is not a whole number throws NumberFormatException.
     */
    class InstantTypeAdapter : TypeAdapter<Instant>() {

        override fun write(out: JsonWriter, date: Instant?) {
            if (date == null) {
                out.nullValue()
            } else {
                out.value(date.toEpochMilli())
            }
        }

        override fun read(reader: JsonReader): Instant? {
            return when (reader.peek()) {
                JsonToken.NULL -> {
                    reader.nextNull()
                    null
                }
                else -> Instant.ofEpochMilli(reader.nextLong())
            }
        }
    }

    inner class LocalDateTypeAdapter(private val formatter: DateTimeFormatter) : TypeAdapter<LocalDate>() {

        override fun write(out: JsonWriter, date: LocalDate?) {
            if (date == null) {
                out.nullValue()
            } else {
                out.value(formatter.format(date))
            }
        }

        override fun read(`in`: JsonReader): LocalDate? {
            return when (`in`.peek()) {
                JsonToken.NULL -> {
                    `in`.nextNull()
                    null
                }
                else -> {
                    val date = `in`.nextString()
                    // Parse failures surface as DateTimeParseException, as in the OffsetDateTime
                    // adapter.
                    LocalDate.parse(date, formatter)
                }
            }
        }
    }

    /**
     * The default ISO_LOCAL_DATE_TIME formatter expects a date and time with no offset, so an
     * input carrying Z or +01:00 fails to parse.
     */
    inner class LocalDateTimeTypeAdapter(private val formatter: DateTimeFormatter) : TypeAdapter<LocalDateTime>() {

        override fun write(out: JsonWriter, date: LocalDateTime?) {
            if (date == null) {
                out.nullValue()
            } else {
                out.value(formatter.format(date))
            }
        }

        override fun read(`in`: JsonReader): LocalDateTime? {
            return when (`in`.peek()) {
                JsonToken.NULL -> {
                    `in`.nextNull()
                    null
                }
                else -> {
                    val date = `in`.nextString()
                    LocalDateTime.parse(date, formatter)
                }
            }
        }
    }

    /**
     * Gson TypeAdapter for ISO date type
     */
    class DateTypeAdapter
    @JvmOverloads
    constructor(private val dateFormat: DateFormat? = null) : TypeAdapter<Date>() {

        @Throws(IOException::class)
        override fun write(out: JsonWriter, date: Date?) {
            if (date == null) {
                out.nullValue()
            } else {
                val value = if (dateFormat != null) {
                    dateFormat.format(date)
                } else {
                    // Passing true includes milliseconds, and the value is written in UTC with a Z
                    // suffix.
                    ISO8601Utils.format(date, true)
                }
                out.value(value)
            }
        }

        @Throws(IOException::class)
        override fun read(reader: JsonReader): Date? {
            return try {
                when (reader.peek()) {
                    JsonToken.NULL -> {
                        reader.nextNull()
                        null
                    }
                    else -> try {
                        val date = reader.nextString()
                        // ParsePosition(0) starts ISO parsing at the first character. Both
                        // branches report bad text as ParseException, which is wrapped below.
                        if (dateFormat != null) dateFormat.parse(date) else ISO8601Utils.parse(date, ParsePosition(0))
                    } catch (e: ParseException) {
                        throw JsonParseException(e)
                    }
                }
            } catch (e: IllegalArgumentException) {
                throw JsonParseException(e)
            }
        }
    }
}
