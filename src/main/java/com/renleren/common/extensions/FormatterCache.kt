/*
 * Builds threeten date and time formatters for each locale and style, and stores each one in a map
 * so it is built only once. Callers use the get operator, which fills the map on the first
 * request. The combined date-time styles are built from the cached date part and time part. The
 * short time style follows the device's 24-hour setting, not the locale.
 */
package com.renleren.common.extensions

import android.text.format.DateFormat
import com.renleren.common.CFApp
import java.text.SimpleDateFormat
import java.util.Locale
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.DateTimeFormatterBuilder
import org.threeten.bp.format.FormatStyle

object FormatterCache {

    // region CACHE

    enum class Style { ShortDate, MediumDate, ShortTime, ShortDateTime, MediumDateShortTime }

    private val cache = mutableMapOf<Pair<Locale, Style>, DateTimeFormatter>()

    operator fun get(locale: Locale, style: Style): DateTimeFormatter {
        // getOrPut runs the lambda only when the key is missing. The recursive get calls store the
        // parts before this entry is stored. For example, the first get(Locale.US, ShortDateTime)
        // leaves three entries: ShortDate, ShortTime and ShortDateTime.
        return cache.getOrPut(Pair(locale, style)) {
            when (style) {
                Style.ShortDate -> DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT).withLocale(locale)
                Style.MediumDate -> DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM).withLocale(locale)
                // Every locale gets the same FMT_12 or FMT_24 instance. The choice is made from
                // the setting at the first request and is kept while cached.
                Style.ShortTime -> if (is24h()) FMT_24 else FMT_12
                Style.ShortDateTime -> DateTimeFormatterBuilder()
                        .append(get(locale, Style.ShortDate))
                        .appendLiteral(" ")
                        .append(get(locale, Style.ShortTime))
                        .toFormatter()
                Style.MediumDateShortTime -> DateTimeFormatterBuilder()
                        .append(get(locale, Style.MediumDate))
                        .appendLiteral(" ")
                        .append(get(locale, Style.ShortTime))
                        .toFormatter()
            }
        }
    }

    private val FMT_12 = DateTimeFormatter.ofPattern("h:mm a")
    private val FMT_24 = DateTimeFormatter.ofPattern("HH:mm")

    private fun is24h(): Boolean {
        return DateFormat.is24HourFormat(CFApp.storedContext)
    }

    // endregion

    // region PTBR PATCH

    private val ptLocale = Locale("pt")

    /**
     * Uses the same mapping as get but returns a new formatter without storing it. The parts of
     * the combined styles still come from the cache.
     */
    private fun getNew(locale: Locale, style: Style): DateTimeFormatter {
        return when (style) {
            Style.ShortDate -> DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT).withLocale(locale)
            Style.MediumDate -> DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM).withLocale(locale)
            Style.ShortTime -> if (is24h()) FMT_24 else FMT_12
            Style.ShortDateTime -> DateTimeFormatterBuilder()
                    .append(get(locale, Style.ShortDate))
                    .appendLiteral(" ")
                    .append(get(locale, Style.ShortTime))
                    .toFormatter()
            Style.MediumDateShortTime -> DateTimeFormatterBuilder()
                    .append(get(locale, Style.MediumDate))
                    .appendLiteral(" ")
                    .append(get(locale, Style.ShortTime))
                    .toFormatter()
        }
    }

    private fun fixLocale(locale: Locale): Locale {
        // Holds only for Portuguese-language locales whose short time pattern starts with 'h', the
        // 12-hour hour field. A formatter that is not a SimpleDateFormat yields false.
        return if (locale.language == ptLocale.language &&
                (java.text.DateFormat.getTimeInstance(java.text.DateFormat.SHORT, locale) as? SimpleDateFormat)?.toPattern()?.first() == 'h') {
            Locale("pt")
        } else locale
    }

    private fun requiresFixForPT(locale: Locale): Boolean {
        return locale.language == ptLocale.language &&
                (java.text.DateFormat.getTimeInstance(java.text.DateFormat.SHORT, locale) as? SimpleDateFormat)?.toPattern()?.first() == 'h'
    }


    // endregion
}
