package com.zalletra.services

import com.zalletra.app.T
import com.zalletra.entity.EntityMember
import java.io.Serializable

/**
 * A place a group's members are in: a continent (level 0), a country (level 1) or a city
 * (level 2), with the places inside it. Read from the group entity's locations.
 */
class Location : Serializable, Comparable<Location> {

    @JvmField var id: Int = 0
    @JvmField var nameCode: String? = null
    @JvmField var locations: List<Location>? = null

    /** Nesting depth, set when the entity's locations are read. */
    @Transient @JvmField var level: Int = 0

    val name: String? get() = nameCode

    /** The translated name. */
    val translatedName: String get() = T(nameCode)

    /** The group's members in this place or in any place inside it. */
    val members: List<EntityMember>
        get() {
            // A non-group entity has no members (reading them throws).
            val all = runCatching { EntityRepository.getEntity()?.entityMembers }.getOrNull() ?: return emptyList()
            return all.filter { isIn(it) }
        }

    val entityCount: Int get() = members.size

    /** What is inside this place: its sub-places if it has any, and its members. */
    val children: Children get() = Children(locations, members)

    private fun isIn(member: EntityMember): Boolean =
            member.locationId == id || member.country == id || locations.orEmpty().any { it.isIn(member) }

    override fun compareTo(other: Location): Int = translatedName.compareTo(other.translatedName, ignoreCase = true)

    override fun toString() = "Location(id=$id, nameCode=$nameCode, level=$level)"

    class Children(val locations: List<Location>?, val members: List<EntityMember>?) {
        fun containsLocations(): Boolean = !locations.isNullOrEmpty()
    }

    companion object {
        private const val serialVersionUID = 1L

        /** The current entity's places at [level] (0 continents, 1 countries, 2 cities). */
        @JvmStatic
        fun getAllAtLevel(level: Int): List<Location> {
            val result = ArrayList<Location>()
            fun collect(list: List<Location>?) {
                list?.forEach {
                    if (it.level == level) result.add(it)
                    collect(it.locations)
                }
            }
            collect(EntityRepository.getEntity()?.getLocations())
            return result
        }
    }
}
