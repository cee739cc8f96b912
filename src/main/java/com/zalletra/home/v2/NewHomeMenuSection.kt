/*
 * Models the rows of a home menu list as a closed set of section kinds, each carrying only the
 * data its row needs. Every subclass passes a fixed, distinct integer from 0 to 12 as type, so
 * callers can branch on either the subclass or that number. Data subclasses compare by their
 * fields, while the plain classes compare by identity.
 */
package com.zalletra.home.v2

import com.zalletra.home.HomeMenuItem
import com.zalletra.newGroupMembers.Objects.HotelItem
import com.zalletra.services.Location

/**
 * Only the subclass constructors below set type, and 0 through 12 are all taken, so a new kind
 * needs an unused number.
 */
sealed class NewHomeMenuSection(val type: Int) {
    data class Header(
        val logoUrl: String?,
        val backgroundColor: Int,
        val foregroundColor: Int,
        val canShowMeteo: Boolean
    ) : NewHomeMenuSection(0)

    data class HeaderGroupMembers(
        val logoUrl: String,
        val backgroundColor: Int
    ) : NewHomeMenuSection(10)

    data class MembershipStatusBar(
        val name: String,
        val score: String,
        val number: String,
        val level: String,
        val email: String
    ) : NewHomeMenuSection(12) {
        /**
         * This fixed text replaces the generated data class toString, so name, score, number and
         * email never appear in string output.
         */
        override fun toString(): String {
            return "MembershipStatusBar"
        }
    }

    /**
     * Not a data class, so two Shortcuts instances are equal only when they are the same object.
     */
    class Shortcuts : NewHomeMenuSection(2) {
        override fun toString(): String {
            return "Shortcuts"
        }
    }

    class ShortcutsGroupMembers : NewHomeMenuSection(9) {
        override fun toString(): String {
            return "ShortcutsGroupMembers"
        }
    }

    data class Entity(
        val header: String,
        val screens: List<HomeMenuItem>
    ) : NewHomeMenuSection(1)

    data class Hotels(
        val header: String,
        val hotels: List<HotelItem>
    ) : NewHomeMenuSection(8)

    data class Generic(
        val header: String,
        val screens: List<HomeMenuItem>
    ) : NewHomeMenuSection(3)

    data class GenericListLayout(
        val header: String?,
        val screen: HomeMenuItem
    ) : NewHomeMenuSection(11)

    data class EntitiesByCity(
        val locations: List<Location>
    ) : NewHomeMenuSection(7)

    class SmallAd : NewHomeMenuSection(4) {
        override fun toString(): String {
            return "SmallAd"
        }
    }

    class MediumAd : NewHomeMenuSection(5) {
        override fun toString(): String {
            return "MediumAd"
        }
    }

    /**
     * A plain class, so unlike most sections it gets no generated equals, copy or componentN
     * functions.
     */
    class Footer(
        val canChangeMember: Boolean,
        val changeMemberLabel: String,
        val newHomeScreenRequired: Boolean,
        val showPoweredBy: Boolean,
        val assignment: String?
    ) : NewHomeMenuSection(6) {
        override fun toString(): String {
            return "Footer"
        }
    }
}
