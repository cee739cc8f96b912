/*
 * Checks links against the restaurant deeplink format taken from the injected Server and extracts
 * their code. That format must contain the {{CODE}} placeholder, which is replaced by a capture
 * group before matching.
 */
package com.zalletra.deeplink

import com.zalletra.app.Server
import com.zalletra.escapeSpecialRegexCharacter

import org.koin.standalone.KoinComponent
import org.koin.standalone.get

object DeeplinkHelper : KoinComponent {

    val TAG = "DeeplinkHelper"

    fun isLinkSettingValid() : Boolean = restaurantDeeplinkFormat.contains("{{CODE}}")

    fun isLinkValid(link: String?) : Boolean =
            if (link == null) { false }
            else {
                // The {{CODE}} replacement ignores case, and the pattern is anchored at both ends.
                // So a code part "AB12" matches, while "ab12" or any extra text does not.
                val fullRegex = restaurantDeeplinkFormat?.escapeSpecialRegexCharacter()?.replace("{{CODE}}", "([A-Z0-9]+)", true)
                Regex("^$fullRegex$").matches(link)
            }

    fun getCodeFromLink(link: String) : String? {
        val fullRegex = restaurantDeeplinkFormat?.escapeSpecialRegexCharacter()?.replace("{{CODE}}", "([A-Z0-9]+)", true)
        val find = Regex("^$fullRegex$").find(link)

        // Group 1 is the code; null when the link does not match.
        return find?.groups?.get(1)?.value
    }

    /**
     * Resolved from Koin once, when the object is first initialized.
     */
    val restaurantDeeplinkFormat = get<Server>().resturantDefaultDeeplink

}
