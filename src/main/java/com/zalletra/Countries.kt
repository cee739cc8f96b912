/*
 * Builds the sorted country list from a space-separated resource string of code:id pairs, naming
 * each country in the given locale and gathering its names in its own languages for Country's text
 * matching.
 */
package com.zalletra

import android.content.res.Resources
import com.zalletra.common.R
import java.util.Locale

class Countries(resources: Resources, locale: Locale) {
    val countries: List<Country>

    private val countryLocales: Map<String, List<Locale>> by lazy {
        Locale.getAvailableLocales().asList().groupByTo(LinkedHashMap()) { it.country }
    }

    init {
        val countryIds = resources.getString(R.string.server_country_ids)
        // An entry without a colon or with a non-numeric id throws while the list is being built.
        val parsedStr = countryIds.split(" ").map { it.split(":") }
        countries = parsedStr.map {
            val code = it[0]
            val id = Integer.parseInt(it[1])
            val name = Locale(code, code).getDisplayCountry(locale)
            val ownNames = countryLocales[code]?.map { it.getDisplayCountry(it) }?.filterNot { it == name }

            Country(code = code, serverId = id, displayName = name, ownNames = ownNames)
        }.sortedBy { it.displayName }
    }
}
