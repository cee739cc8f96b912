/*
 * Models a user's registration status as one of four states. Every state except NoUser carries the
 * User, and its toString prints the simple class name followed by that user.
 */
package com.zalletra.guestassistant.user

sealed class RegistrationStateMachine {
    object NoUser : RegistrationStateMachine() {
        override fun toString(): String = javaClass.simpleName
    }
    data class Registering(val user: User) : RegistrationStateMachine() {
        override fun toString(): String = javaClass.simpleName + "[$user]"
    }
    data class Updating(val user: User) : RegistrationStateMachine() {
        override fun toString(): String = javaClass.simpleName + "[$user]"
    }
    data class Registered(val user: User) : RegistrationStateMachine() {
        override fun toString(): String = javaClass.simpleName + "[$user]"
    }
}
