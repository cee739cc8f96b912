/*
 * Holds what the guest form returns: optional comments and the guest's data.
 */
package com.zalletra.checkinpestana

import com.zalletra.checkinpestana.pestana.Guest

data class CheckinGuestFormResult (val comments: String?, val guestData: Guest)
