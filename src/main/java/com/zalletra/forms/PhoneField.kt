/*
 * Phone-keyboard text field; an optional one is always valid, and a required one must match the
 * platform phone pattern once trimmed.
 */
package com.zalletra.forms

import android.content.Context
import android.text.InputType
import android.util.Patterns

class PhoneField(context: Context, override val formField: FormField) : TextField(context, formField, InputType.TYPE_CLASS_PHONE) {

    override val isValid: Boolean
        get() = !formField.required || Patterns.PHONE.matcher(text.toString().trim()).matches()
}
