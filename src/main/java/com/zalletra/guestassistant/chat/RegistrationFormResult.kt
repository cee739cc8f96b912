/*
 * Holds the name, optional email and phone read from registration.
 */
package com.zalletra.guestassistant.chat

data class RegistrationFormResult(val name: String, val email: String? = null, val phone: String)
