/*
 * Country holds a code, a server id and display names, and lazily builds one normalized list of
 * alternative names that matches, contains and distanceToText all search; the list extensions pick
 * exact or nearest countries from it.
 */
package com.zalletra

import com.renleren.common.extensions.stripAccents
import com.renleren.common.extensions.levenshteinDistance
import com.renleren.common.utils.Log
import java.util.Locale

data class Country(
    val code: String,
    val serverId: Int,
    val displayName: String,
    private val ownNames: List<String>?
) {

    /**
     * Always holds at least the display name and the code, lowercased and accent-stripped, plus
     * fixed aliases for a few codes.
     */
    private val alternativeNames: List<String> by lazy {
        val name = displayName.stripAccents().lowercase(Locale.getDefault())
        (listOf(name, code.lowercase(Locale.getDefault())) + (ownNames?.map { it.stripAccents().lowercase(Locale.getDefault()) }
            ?: emptyList())).let { list ->
            when (code) {
                "NL" -> list + "holland"
                "US" -> list + listOf("usa", "u.s.a.", "america")
                "GB" -> list + listOf("uk", "u.k.", "g.b.", "england", "scotland", "wales", "northern ireland")
                "AE" -> list + listOf("uae", "u.a.e.")
                else -> list
            }
        }.distinct()
    }

    fun matches(text: String) = text in alternativeNames

    /**
     * The text is not normalized here, so callers must pass lowercase input; an empty string
     * matches every country.
     */
    fun contains(text: String): Boolean = alternativeNames.any {
        it.startsWith(text) || it.split(" ").any { it.startsWith(text) }
    }

    fun distanceToText(text: String): Int {
        val normalized = text.stripAccents().lowercase(Locale.getDefault())

        return alternativeNames.map {
            val stop = if (text.length == 2) 0 else 2

            val distance = normalized.levenshteinDistance(it, stop)
            if (distance != -1) {
                Log.i("Country", "$displayName: $normalized -> $it - $distance")
            }
            // A -1 result becomes Int.MAX_VALUE so it never wins the minimum; because the list is
            // never empty, the !! cannot throw.
            if (distance == -1) Integer.MAX_VALUE else distance
        }.minOrNull()!!
    }

    override fun toString() = displayName

    companion object {
        val NONE = Country(code = "NONE", serverId = -1, displayName = "NONE", ownNames = null)

        fun name(isoCode: String, displayLocale: Locale = Locale.ENGLISH): String =
            Locale(isoCode, isoCode).getDisplayCountry(displayLocale)!!

        fun asIsoAndName(isoCode: String): String {
            return "$isoCode ${Locale(isoCode, isoCode).getDisplayCountry(Locale.ENGLISH)!!}"
        }
    }
}

/**
 * Only lowercases the text, so accented input misses names that were stored accent-stripped.
 */
fun List<Country>.match(text: String) = find { it.matches(text.lowercase(Locale.getDefault())) }

/**
 * Keeps countries at distance 0 to 2, nearest first; for equal distances the stable sort keeps the
 * list order.
 */
fun List<Country>.closestMatches(text: String) = mapNotNull {
    val distance = it.distanceToText(text)
    if (distance < 3 && distance >= 0) Pair(it, distance)
    else null
}.sortedBy { it.second }.map { it.first }
