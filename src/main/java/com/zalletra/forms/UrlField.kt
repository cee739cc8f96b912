/*
 * A TextField that uses the URI text input variation.
 */
package com.zalletra.forms

import android.content.Context
import android.text.InputType

class UrlField(
    context: Context,
    override val formField: FormField

) : TextField(context, formField, InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_URI)
