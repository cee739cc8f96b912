package com.zalletra.common

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.zalletra.app.t

/**
 * An alert with a title, a message and an OK button that just closes it.
 */
fun Context.buildOkAlert(title: String?, message: String?): AlertDialog.Builder =
        AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(t("ok"), null)

/**
 * Tells the user a request to the server failed, with the reason in plain words.
 */
fun showRequestFailedAlert(context: Context, throwable: Throwable) {
    context.buildOkAlert(t("Label_wdaa_error_occurred_try_later"), throwable.toSimpleAlertStr()).show()
}
