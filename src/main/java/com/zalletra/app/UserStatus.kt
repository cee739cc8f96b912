/*
 * Four singleton user states; only Registered and NeedsUpdate report isRegistered, and toString
 * gives the simple class name.
 */
package com.zalletra.app

sealed class UserStatus(val isRegistered: Boolean = false) {
    object NoData : UserStatus()
    object NeedsRegistration : UserStatus()
    object Registered : UserStatus(true)
    object NeedsUpdate : UserStatus(true)

    override fun toString() = javaClass.simpleName
}
