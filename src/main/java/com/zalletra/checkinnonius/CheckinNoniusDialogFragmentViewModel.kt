package com.zalletra.checkinnonius

import com.zalletra.app.AppObservables
import com.zalletra.common.toSimpleAlertStr

/**
 * Converts an exception to a string to be displayed in an "alert".
 *
 * Returns null for authentication errors. Otherwise returns the simple alert string, and in debug
 * or demo builds appends the exception itself as debugging info.
 */
fun Throwable.toCustomAlertStr(): String? = when (this) {
    is AuthenticationError -> null
    else -> if (AppObservables.build.isDebug || AppObservables.isDemo) "${toSimpleAlertStr(this)}\n\n[$this]" else toSimpleAlertStr(this)
}
