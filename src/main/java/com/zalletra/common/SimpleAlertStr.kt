package com.zalletra.common

import com.renleren.common.utils.NetworkingUtils
import com.zalletra.app.t
import retrofit2.HttpException
import java.io.IOException

/**
 * The error in words for an alert: no connection, the server being unavailable, the HTTP status
 * the server answered with, or else the error's own message.
 */
fun Throwable.toSimpleAlertStr(): String = when (this) {
    is NetworkingUtils.ServerUnavailableException -> t("Label_wdaa_service_not_available")
    is IOException -> t("Label_wdaa_no_internet")
    is HttpException -> "${t("Label_wdaa_error_occurred_try_later")} (${code()})"
    else -> localizedMessage?.takeIf { it.isNotBlank() } ?: this::class.java.simpleName
}
