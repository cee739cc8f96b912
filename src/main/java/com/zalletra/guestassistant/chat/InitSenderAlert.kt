package com.zalletra.guestassistant.chat

import android.content.DialogInterface
import com.zalletra.app.t
import org.jetbrains.anko.AlertBuilder

// Adds an "ok" button that only dismisses the alert.
private object InitSenderAlert : (AlertBuilder<out DialogInterface>) -> Unit {
    override fun invoke(alert: AlertBuilder<out DialogInterface>) {
        alert.positiveButton(t("ok")) {}
    }
}
