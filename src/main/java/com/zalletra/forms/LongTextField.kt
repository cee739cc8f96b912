/*
 * Multi-line text input with capitalised sentences that opens at least three lines tall, with text
 * anchored to the top-start corner.
 */
package com.zalletra.forms

import android.content.Context
import android.text.InputType
import android.view.Gravity
import android.view.ViewGroup

class LongTextField(context : Context, override val formField: FormField) : TextField(context, formField, InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES ) {

    init {
        // Wrap-content height lets the box grow beyond its three minimum lines.
        this.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        this.minLines = 3
        gravity = Gravity.TOP or Gravity.START
    }
}
