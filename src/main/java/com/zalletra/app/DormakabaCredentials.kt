/*
 * Holds a mobile app id with a technical user name and password.
 */
package com.zalletra.app

data class DormakabaCredentials(val mobileAppId: Long, val techUser: String, val techPassword: String)
