/*
 * Models check-in as exactly two states: no check-in, or checked in with its data.
 */
package com.zalletra.checkinnonius

sealed class CheckinNoniusState {
    object NoCheckin : CheckinNoniusState() {
        override fun toString(): String = CheckinNoniusState.NoCheckin::class.java.simpleName
    }
    data class CheckedIn(val checkinData: CheckinData) : CheckinNoniusState()
}
