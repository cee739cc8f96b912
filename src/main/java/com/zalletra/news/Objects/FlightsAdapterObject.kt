package com.zalletra.news.Objects

import com.renleren.common.extensions.FormatterCache
import java.io.Serializable
import java.util.Locale
import org.threeten.bp.Instant
import org.threeten.bp.ZoneId
import org.threeten.bp.ZoneOffset

/**
 * FlightsAdapter object model - Holds the parsed data of a flight.
 * The added properties provide reformatted versions of the data.
 */
data class FlightsAdapterObject(var ident: String,var airline: String,var placeName: String,var placeCity: String, var time: String, var status: String, var gate: String, var terminal: String, var airportCode: String): Serializable{
    /**
     * Reformat the placeName - Eliminate symbols and different unimportant extra data
     */
    val placeShortestName by lazy {
        val separators = arrayOf("/", "Intl", "Int.", "Int'l", ",", "(", "Airport")
        // Only the text before the first separator is kept, so "Lisbon (Portugal)" becomes
        // "Lisbon"; the shorter of this and the city is shown.
        val local = placeName.split(*separators,limit=2)[0].trim()
        val city = placeCity.split(*separators,limit=2)[0].trim()
        "$airportCode " + if (city.length < local.length) city else local
    }

    /**
     * Format the time (epoch seconds, UTC) as a short time in the system's time zone
     */
    val timeUTC by lazy {
        // Time holds epoch seconds, so multiplying by 1000 gives milliseconds; a non-numeric time
        // throws NumberFormatException on first access.
        val date = Instant.ofEpochMilli((time.toLong() * 1000)).atOffset(ZoneOffset.UTC)
        val locale = Locale.getDefault()

        date.atZoneSameInstant(ZoneId.systemDefault()).format(FormatterCache.get(locale, FormatterCache.Style.ShortTime))
    }
}
