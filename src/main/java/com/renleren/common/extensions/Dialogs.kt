package com.renleren.common.extensions

import android.content.Context
import android.widget.EditText
import io.reactivex.Maybe
import io.reactivex.Single

/** Asks a yes/no question; true when [yes] is tapped, false when dismissed otherwise. */
fun confirmDialog(context: Context, title: CharSequence?, message: CharSequence?, yes: String, no: String?): Single<Boolean> =
    context.confirmDialog(title, message, yes, no)

/** Shows the dialog with a single [positive] button; true when it is tapped, false when dismissed. */
fun android.app.AlertDialog.Builder.confirmationToSingle(positive: String): Single<Boolean> =
    Single.create(RxConfirmAlertSource(this, positive))

/** A text-input dialog: [maybe] gives the text when OK is tapped and completes empty on cancel. */
class EditTextDialog(val editText: EditText, val maybe: Maybe<String>, private val dialog: androidx.appcompat.app.AlertDialog) {
    fun show() = dialog.show()
}

/** Adds an EditText holding [text] and [ok]/[cancel] buttons to the dialog. */
fun androidx.appcompat.app.AlertDialog.Builder.setupWithEditText(text: String, ok: String, cancel: String): EditTextDialog {
    val editText = EditText(context).apply { setText(text) }
    setView(editText)
    var onOk: (String) -> Unit = {}
    var onCancel: () -> Unit = {}
    var answered = false
    setPositiveButton(ok) { _, _ -> answered = true; onOk(editText.text.toString()) }
    setNegativeButton(cancel) { _, _ -> answered = true; onCancel() }
    setOnDismissListener { if (!answered) onCancel() }
    val dialog = create()
    val maybe = Maybe.create<String> { emitter ->
        onOk = { emitter.onSuccess(it) }
        onCancel = { emitter.onComplete() }
    }
    return EditTextDialog(editText, maybe, dialog)
}
