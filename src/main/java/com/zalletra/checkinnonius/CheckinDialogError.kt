/*
 * Errors the check-in dialog can raise, each carrying the input it failed on: the entered
 * reservation fields for a failed search, or the credentials for a failed login.
 */
package com.zalletra.checkinnonius

import com.zalletra.checkinpestana.PestanaLoginCredentials

sealed class CheckinDialogError(message: String? = null, cause: Throwable? = null) : Throwable(message, cause) {

    data class SearchReservationError(override val message: String? = null, override val cause: Throwable? = null,
                                      val data: CheckinFieldsData) : CheckinDialogError(message, cause)

    data class LoginError(override val message: String? = null, override val cause: Throwable? = null,
                          val credentials: PestanaLoginCredentials)
        : CheckinDialogError(message, cause)


}
