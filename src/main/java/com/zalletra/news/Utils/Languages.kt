/*
 * Builds the sorted list of selectable languages from a fixed table of codes and locale strings.
 * Each string is split at its hyphen into language and country, made into a Locale, and rendered
 * as a readable label. The label is capitalized and paired with its code in a LanguageObject, and
 * the list is sorted by name.
 */
package com.zalletra.news.Utils

import com.zalletra.news.Objects.LanguageObject
import java.util.Locale

object Languages {
    fun getLanguages(): List<LanguageObject> {
        val languagesHashMap = mapOf(
            "PT" to "-PT",        // 1. Portuguese
            "EN" to "-GB",        // 2. English
            "FR" to "fr-",        // 3. French
            "ES" to "-es",        // 4. Spanish
            "DE" to "de-",        // 5. German
            "DA" to "da-",        // 6. Danish
            "AR" to "ar-",        // 7. Arabic
            "NL" to "-nl",        // 8. Dutch
            "MX" to "-mx",        // 9. Mexican
            "BR" to "-BR",        // 10. Portuguese Brazilian
            "RU" to "-ru",        // 11. Russian
            "FR_CA" to "fr-CA",    // 12. French Canadian
            "CA" to "en-CA",    // 13. English Canadian
            "EN_US" to "-US"
        )
        val locales = languagesHashMap.mapValues {
            // Split keeps empty parts, so "-PT" gives ["", "PT"] (country only) and "fr-" gives
            // ["fr", ""] (language only); every entry needs exactly one hyphen for the index 1
            // read below.
            it.value.split("-")
        }.map { mapEntry ->
            Pair(
                mapEntry.key,
                Locale(mapEntry.value[0], mapEntry.value[1] ).run { this.toS() }
            )
        }.map {
            LanguageObject(
                it.second.capitalize(),
                it.first
            )
        }.sortedBy { it.name }
        return locales
    }

    fun Locale.toS() = country.orEmpty().let {
        // With an English default locale, "fr-CA" renders as "Canada (French)", "-GB" as "United
        // Kingdom", and "de-" as "German".
        if (it != "") displayCountry + (if (language.isNotEmpty()) " (" + displayLanguage + ")" else "") else displayLanguage
    }
}
