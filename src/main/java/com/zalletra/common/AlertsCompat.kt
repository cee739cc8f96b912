package com.zalletra.common

import android.content.Context
import androidx.appcompat.app.AlertDialog

/** [buildOkAlert] for callers that pass the context. */
fun buildOkAlert(context: Context, title: String?, message: String?): AlertDialog.Builder = context.buildOkAlert(title, message)

/** [toSimpleAlertStr] for callers that pass the error. */
fun toSimpleAlertStr(throwable: Throwable): String = throwable.toSimpleAlertStr()
