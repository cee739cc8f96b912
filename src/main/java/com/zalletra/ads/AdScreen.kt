/*
 * Names the screens where ads may show and parses screen names from strings. Category screens
 * carry a parent name, and equality lets a category match its parent as well as any screen with
 * the same name.
 */
package com.zalletra.ads

import com.zalletra.app.t

sealed class AdScreen(val name: String, val parentName: String? = null) {

    /**
     * Example: PlacesCategory("Cafes") equals Places because its parentName "PLACES" matches
     * Places.name. Two categories with different names under the same parent are not equal, since
     * no name matches.
     */
    override fun equals(other: Any?): Boolean {
        return other === this ||
                other is AdScreen && (
                other.name == name || (parentName != null && parentName == other.name) ||
                        (other.parentName != null && other.parentName == name))
    }

    /**
     * Hashing the parent name when there is one gives a category the same hash as its parent,
     * which the equality above needs.
     */
    override fun hashCode() = (parentName ?: name).hashCode()

    override fun toString() = if (parentName != null) "${parentName}+$name" else name

    // region AdScreens
    object Lock : AdScreen("LOCK")
    object Saver : AdScreen("SAVER")
    object Places : AdScreen("PLACES")
    object Collections : AdScreen("COLLECTIONS")
    object Flights : AdScreen("FLIGHTS")
    object News : AdScreen("NEWS")
    object Weather : AdScreen("WEATHER")
    object Home : AdScreen("HOME")
    object Phone : AdScreen("PHONE")
    object Events : AdScreen("EVENTS")
    object Apps : AdScreen("APPS")
    object Hotspot : AdScreen("HOTSPOT")

    class PlacesCategory(translation: String) : AdScreen(translation, "PLACES")

    class EventsCategory(translation: String) : AdScreen(translation, "EVENTS")

    class Other(name: String) : AdScreen(name)
    // endregion

    companion object {
        @JvmStatic
        fun from(it: String): AdScreen = when {
            it == "LOCK" -> Lock
            it == "SAVER" -> Saver
            it == "PLACES" -> Places
            it == "COLLECTIONS" -> Collections
            it == "FLIGHTS" -> Flights
            it == "NEWS" -> News
            it == "WEATHER" -> Weather
            it == "HOME" -> Home
            it == "PHONE" -> Phone
            it == "EVENTS" -> Events
            it == "APPS" -> Apps
            it == "HOTSPOT" -> Hotspot
            // Only this prefix becomes a PlacesCategory, named by the t() result. This method
            // builds no EventsCategory, and every other string becomes Other.
            it.startsWith("ContentCategory_name") -> PlacesCategory(t(it))
            else -> Other(it)
        }

        fun from(list: List<String>) = list.map { from(it) }
    }
}
