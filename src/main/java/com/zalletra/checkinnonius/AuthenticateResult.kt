/*
 * Holds an authentication response. Every field except lang and error must be non-null to build
 * it.
 */
package com.zalletra.checkinnonius

data class AuthenticateResult(val status: String,
                              val welcomeMessage: String,
                              val reservationNr: String,
                              val generalManager: Boolean,
                              val roomNr: String,
                              val gpdrStatus: String,
                              val lang: String?,
                              val error: String?)
