/*
 * Text field using the password variation of text input as its input type.
 */
package com.zalletra.forms

import android.content.Context
import android.text.InputType

class PasswordField(context : Context, override val formField: FormField) : TextField(context, formField, InputType.TYPE_CLASS_TEXT.or(InputType.TYPE_TEXT_VARIATION_PASSWORD))
