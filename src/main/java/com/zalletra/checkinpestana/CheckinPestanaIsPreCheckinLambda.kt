/*
 * True only when the configured feature is "PestanaOnlineCheckin". A null configs gives false.
 */
package com.zalletra.checkinpestana

internal class CheckinPestanaIsPreCheckinLambda(private val fragment: CheckinPestanaDialogFragment) : Function0<Boolean> {
    override fun invoke(): Boolean = fragment.configs?.feature == "PestanaOnlineCheckin"
}
