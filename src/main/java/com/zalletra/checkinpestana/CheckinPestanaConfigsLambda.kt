/*
 * Supplies the dialog config from the Parcelable stored under the "config" argument key, or null
 * when arguments are missing.
 */
package com.zalletra.checkinpestana

import com.zalletra.checkinnonius.CheckinDialogConfig

internal class CheckinPestanaConfigsLambda(private val fragment: CheckinPestanaDialogFragment) : Function0<CheckinDialogConfig?> {
    override fun invoke(): CheckinDialogConfig? = fragment.arguments?.getParcelable("config")
}
