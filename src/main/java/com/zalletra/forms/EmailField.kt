/*
 * TextField for email input. When the field is required, it is valid only if the trimmed text
 * matches Android's EMAIL_ADDRESS pattern; optional fields accept any text.
 */
package com.zalletra.forms

import android.content.Context
import android.text.InputType
import android.util.Patterns

/** [TextField] specialized to validate as an email */
class EmailField(context: Context, override val formField: FormField) : TextField(context, formField, InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS) {

    override val isValid: Boolean get() {
        return !formField.required || Patterns.EMAIL_ADDRESS.matcher(text.toString().trim()).matches()
    }
}
