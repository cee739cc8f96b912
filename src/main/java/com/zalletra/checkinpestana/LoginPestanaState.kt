/*
 * Whether a Pestana user is logged in, carrying the profile when so.
 */
package com.zalletra.checkinpestana

import com.zalletra.checkinpestana.pestana.ProfilePestana

sealed class LoginPestanaState {
    object NoLogin: LoginPestanaState()
    data class LoggedIn(val profile: ProfilePestana): LoginPestanaState()
}
