// Stand-in for Anko (org.jetbrains.anko:anko-commons, not served by the registry here): the alert
// builder the app calls. Context.alert(message) { ... } builds a real android.app.AlertDialog
// through AlertDialog.Builder; show() shows it.
package org.jetbrains.anko

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface

/**
 * Anko's AlertBuilder has more members, such as neutral buttons, icons, item lists and custom
 * views. It also sets the title and message through properties rather than through these
 * functions.
 */
interface AlertBuilder<out D : DialogInterface> {
    val ctx: Context

    fun title(title: CharSequence)
    fun message(message: CharSequence)
    fun positiveButton(buttonText: String, onClicked: (dialog: DialogInterface) -> Unit)
    fun negativeButton(buttonText: String, onClicked: (dialog: DialogInterface) -> Unit)
    fun build(): D
    fun show(): D
}

class AndroidAlertBuilder(override val ctx: Context) : AlertBuilder<AlertDialog> {
    private val builder = AlertDialog.Builder(ctx)

    override fun title(title: CharSequence) {
        builder.setTitle(title)
    }

    override fun message(message: CharSequence) {
        builder.setMessage(message)
    }

    override fun positiveButton(buttonText: String, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setPositiveButton(buttonText) { dialog, _ -> onClicked(dialog) }
    }

    override fun negativeButton(buttonText: String, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setNegativeButton(buttonText) { dialog, _ -> onClicked(dialog) }
    }

    override fun build(): AlertDialog = builder.create()

    override fun show(): AlertDialog = builder.show()
}

fun Context.alert(message: CharSequence, title: CharSequence? = null, init: (AlertBuilder<DialogInterface>.() -> Unit)? = null): AlertBuilder<AlertDialog> =
        AndroidAlertBuilder(this).apply {
            if (title != null) title(title)
            message(message)
            if (init != null) init()
        }
