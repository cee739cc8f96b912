/*
 * Wraps an AlertDialog.Builder as a Single source that shows the dialog on subscribe, emitting
 * true when the positive button is pressed and false on any other dismissal.
 */
package com.renleren.common.extensions

import android.app.AlertDialog
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe

class RxConfirmAlertSource(val builder: AlertDialog.Builder, val positiveText: String, val negativeText: String? = null) : SingleOnSubscribe<Boolean> {
    override fun subscribe(emitter: SingleEmitter<Boolean>) {
        // The flag stops the dismiss listener, which still runs after a positive click, from
        // emitting false.
        var clicked = false
        builder.setPositiveButton(positiveText) { _, _ -> clicked = true; emitter.onSuccess(true) }
        if (negativeText != null) builder.setNegativeButton(negativeText, null)

        builder.setOnDismissListener {
            if (!clicked) {
                emitter.onSuccess(false)
            }
        }
        builder.show()
    }
}
